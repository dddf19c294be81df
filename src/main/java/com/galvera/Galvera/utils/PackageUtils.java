/*
 * Tells whether a package is installed by asking the package manager for its info; a
 * NameNotFoundException means it is not.
 */
package com.galvera.Galvera.utils;

import android.content.pm.PackageManager;

import com.galvera.Galvera.communication.ContextProvider;

public final class PackageUtils {
    public static boolean isInstalled(String packageName) {
        try {
            ContextProvider.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
