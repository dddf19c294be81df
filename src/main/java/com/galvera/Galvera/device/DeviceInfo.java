/*
 * Device data for the SDK: an identifier for this installation kept in shared preferences, and a
 * JSON description of the build, platform, model and screen class. Both read the context from
 * ContextProvider, so they need Galvera.start to have run first.
 */
package com.galvera.Galvera.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import com.galvera.Galvera.communication.ContextProvider;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * A random identifier made on first use and kept in the SDK's preferences, so it stays the
     * same for this installation.
     */
    public static synchronized String getIdentifier() {
        // The preferences file name and the "identifier" key must stay unchanged, or existing
        // installations get a new identifier.
        SharedPreferences pref = ContextProvider.getContext().getSharedPreferences("EpDevicePrefsFile", Context.MODE_PRIVATE);
        String identifier = pref.getString("identifier", null);
        // The class lock keeps two first calls from making two identifiers; commit writes
        // synchronously, so the value is saved before it is returned.
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            pref.edit().putString("identifier", identifier).commit();
        }
        return identifier;
    }

    public static JSONObject getInfo() {
        Context context = ContextProvider.getContext();
        JSONObject info = new JSONObject();
        try {
            String build = "";
            // If the package info can't be read, build stays empty instead of failing the whole
            // description; a null versionName becomes the text "null" through String.valueOf.
            try {
                build = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
            }
            // Keeps only the screen-size bits of screenLayout; tablet is true for the LARGE and
            // XLARGE sizes, whose constants are above NORMAL and SMALL.
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            info.put("build", build);
            info.put("platform", "android");
            info.put("platformVersion", String.valueOf(Build.VERSION.RELEASE));
            info.put("deviceType", String.valueOf(Build.MODEL));
            info.put("tablet", screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            // sandbox is true when the app is built debuggable.
            info.put("sandbox", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (JSONException e) {
        }
        return info;
    }
}
