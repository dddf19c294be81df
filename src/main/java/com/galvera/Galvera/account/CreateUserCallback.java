package com.galvera.Galvera.account;

/**
 * Follows a user-creation POST: success reruns the lookup for the same identifier, and failure
 * goes to the login listeners.
 */
final class CreateUserCallback implements com.galvera.Galvera.communication.http.JsonCallback {
	final String userIdentifier;
	
	CreateUserCallback(String userIdentifier) {
		super();
		this.userIdentifier = userIdentifier;
	}
	
	@Override
	public final void onProgress(long currentBytes) { }
	
	@Override
	public final void onError(Exception exception) {
		AccountManager.notifyError(exception);
	}
	
	@Override
	public final void onSuccess(Object data) {
		AccountManager.lookupUser(userIdentifier);
	}
}
