package com.galvera.Galvera.account;

import android.content.Intent;
import android.os.Bundle;

import com.galvera.Galvera.communication.ActivityResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Handles the browser login screen's result code. Cancel and failure go to the login listeners as
 * errors. Success parses the returned JSON and starts the /me fetch with its access token.
 */
final class WebAuthResultListener implements ActivityResultCallback {

	@Override
	public final void onActivityResult(int resultCode, Intent i, Bundle data) {
		switch (resultCode) {
		case 0: // auth canceled
			AccountManager.notifyError(new Exception("Auth canceled"));
		break;
		case 1: // auth error
			AccountManager.notifyError(new Exception("Auth failed, invalid clientId/secret/redirectUri?"));
		break;
		case 2:
			// A missing data value yields null, and the JSONObject constructor then throws inside
			// the try, so the problem is reported rather than lost.
			String accountBundleData = data.getString("data");
			try {
				JSONObject authData = new JSONObject(accountBundleData);
				String token = authData.getString("access_token");
				// A missing scope field throws here as well, so the fetch does not start.
				String scope[] = authData.getString("scope").split(",");

				ArrayList scopes = new ArrayList();
				for (String scopeData : scope)
					scopes.add(scopeData);
				AccountManager.fetchAccountWithToken(token);
			}
			catch (Exception e) {
				e.printStackTrace();
				AccountManager.notifyError(e);
			}
		break;
		}
	}
}
