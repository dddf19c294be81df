package com.galvera.Galvera.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the /me/connections list. If any entry's service equals the requested one, ignoring
 * case, the callback is told it is connected; otherwise the service auth screen opens. Request
 * errors pass straight to the callback.
 */
final class ConnectionsCallback implements com.galvera.Galvera.communication.http.JsonArrayCallback {
	final AuthCallback callback;
	final String service;
	
	ConnectionsCallback(String service, AuthCallback callback) {
		super();
		this.service = service;
		this.callback = callback;
	}

	@Override
	public final void onError(Exception exception) {
		callback.onError(exception);
	}

	@Override
	public final void onProgress(long currentBytes) {}

	@Override
	public final void onSuccess(Object data) {
		JSONArray connections = (JSONArray)data;
		boolean connected = false;
		
		// Entries that are not objects or lack a service key are skipped, and the first match ends
		// the loop.
		for (int index = 0; index < connections.length(); index++) {
			JSONObject connection = connections.optJSONObject(index);
			if (connection != null && connection.has("service"))
				try {
					String s = connection.getString("service");
					if (s.equalsIgnoreCase(service)) {
						connected = true;
						break;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
		}
		
		// An empty array leaves connected false, so auth opens.
		if (!connected) {
			AccountManager.openServiceAuth(service, callback);
		}
		else {
			callback.onConnected();
		}
	}
}
