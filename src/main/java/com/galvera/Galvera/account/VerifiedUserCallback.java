package com.galvera.Galvera.account;

import org.json.JSONObject;

/**
 * Decides the next login step from the verified-lookup response for one identifier.
 */
final class VerifiedUserCallback implements com.galvera.Galvera.communication.http.JsonCallback {
	final boolean createIfMissing;
	final String identifier;
	
	VerifiedUserCallback(boolean createIfMissing, String identifier) {
		super();
		this.createIfMissing = createIfMissing;
		this.identifier = identifier;
	}
	
	@Override
	public final void onProgress(long currentBytes) {}
	
	@Override
	public final void onError(Exception exception) {
		AccountManager.notifyError(exception);
	}
	
	@Override
	public final void onSuccess(Object data) {
		JSONObject responseObject = (JSONObject)data;
		try {
			boolean verified = false;
			boolean found = false;
			// A missing flag counts as false.
			if (responseObject.has("verified") && responseObject.getBoolean("verified"))
				verified = true;
			if (responseObject.has("found") && responseObject.getBoolean("found"))
				found = true;
			// There are three outcomes. With neither flag set and create on, the user is created.
			// Found but not verified logs in with the returned token. Every other case, such as a
			// verified user or a miss with create off, calls notifyError(null), which listeners
			// receive as onLogin.
			if (!verified && !found && createIfMissing) {
				AccountManager.createUser(identifier);
				return;
			}
			else if (found && !verified) {
				String token = responseObject.getString("token");
				AccountManager.loginWithPassword(identifier, token);
				return;
			}
			else {
				AccountManager.notifyError(null);
			}
		}
		catch (Exception e) {
			AccountManager.notifyError(e);
		}
	}
}
