package com.galvera.Galvera.account;

import com.galvera.Galvera.model.User;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Builds the account from the /me response with the token it was created with and an empty list,
 * then installs it.
 */
final class UserFetchCallback implements com.galvera.Galvera.communication.http.JsonCallback {
	final String accessToken;
	
	UserFetchCallback(String accessToken) {
		super();
		this.accessToken = accessToken;
	}

	@Override
	public final void onError(Exception exception) {
		AccountManager.notifyError(exception);
	}

	@Override
	public final void onProgress(long currentBytes) {}

	@Override
	public final void onSuccess(Object data) {
		JSONObject responseData = (JSONObject)data;
		Account acc = new Account(new User(responseData), accessToken, new ArrayList());
		AccountManager.assignAccount(acc);

		// setAccount sets the same account again but also notifies login listeners and saves it,
		// which assignAccount alone does not.
		AccountManager.setAccount(AccountManager.peekAccount());
	}	
}
