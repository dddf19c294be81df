package com.galvera.Galvera.account;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

/**
 * Turns the connect-service screen's result code into a call on the AuthCallback: 0 and 1 become
 * errors, 2 reports a connection, and any other code triggers no call.
 */
final class AuthResultListener implements ActivityResultCallback {
	final AuthCallback callback;
	final String service;
	
	AuthResultListener(AuthCallback callback, String service) {
		super();
		this.callback = callback;
		this.service = service;
	}
	
	@Override
	public final void onActivityResult(int resultCode, Intent data, Bundle bundleData) {
		switch (resultCode) {
		case 0:
			callback.onError(new Exception("Auth canceled"));
		break;
		case 1:
			callback.onError(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
		break;
		case 2:
			callback.onConnected();
		break;
		}
	}
}
