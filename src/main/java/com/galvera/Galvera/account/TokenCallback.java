package com.galvera.Galvera.account;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Reads the access token from the token response and starts the /me fetch with it.
 */
final class TokenCallback implements com.galvera.Galvera.communication.http.JsonCallback {

	@Override
	public final void onError(Exception exception) {
		AccountManager.notifyError(exception);
	}

	@Override
	public final void onProgress(long currentBytes) {}

	@Override
	public final void onSuccess(Object data) {
		JSONObject responseData = (JSONObject)data;
		try {
			String token = responseData.getString("access_token");
			// A missing access_token or scope field throws here. The exception is sent to
			// notifyError, so the fetch never starts.
			String scope[] = responseData.getString("scope").split(",");

			ArrayList scopes = new ArrayList();
			for (String scopeData : scope)
				scopes.add(scopeData);
			AccountManager.fetchAccountWithToken(token);
		}
		catch (Exception e) {
			AccountManager.notifyError(e);
		}
	}
}
