/*
 * Answers the reset request: success starts a new lookup of the user by this installation's device
 * identifier, and failure goes to AccountManager's error notification.
 */
package com.galvera.Galvera.account;

import com.galvera.Galvera.device.DeviceInfo;

/**
 * After the reset, the device user is looked up again, as after creating it.
 */
final class ResetVerificationCallback implements com.galvera.Galvera.communication.http.JsonCallback {

	@Override
	public final void onProgress(long currentBytes) {}

	@Override
	public final void onError(Exception exception) {
		AccountManager.notifyError(exception);
	}

	@Override
	public final void onSuccess(Object data) {
		AccountManager.lookupUser(DeviceInfo.getIdentifier());
	}
}
