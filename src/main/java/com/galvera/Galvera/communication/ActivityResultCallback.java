/*
 * Receives an activity's result code, its Intent and a Bundle passed along with it.
 */
package com.galvera.Galvera.communication;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityResultCallback {
    void onActivityResult(int resultCode, Intent data, Bundle bundleData);
}
