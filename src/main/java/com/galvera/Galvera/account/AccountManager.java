/*
 * Keeps the single signed-in account in static state and saves it as JSON in private shared
 * preferences. It tells registered listeners about each login, error and logout. Sign-in starts
 * either from a browser login screen or from the device identifier. The identifier path looks the
 * user up, may create it, trades a returned token for an access token, and then fetches the user
 * from /me. The package callbacks drive each step and finish by calling setAccount or notifyError,
 * both of which run the login listeners. Until loadAccount or a login sets it, currentAccount is
 * null and isLoggedIn reports false.
 */
package com.galvera.Galvera.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.galvera.Galvera.communication.ContextProvider;
import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.config.ClientConfig;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.view.GameLauncher;
import com.galvera.Galvera.view.ViewTarget;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountManager {
	/**
	 * Listeners are called in registration order, and a listener whose handler returns true is
	 * dropped after that call.
	 */
	private static ArrayList loginListeners = new ArrayList();
	private static ArrayList logoutListeners = new ArrayList();
	/**
	 * Null means logged out; isLoggedIn and persistAccount test exactly this.
	 */
	private static Account currentAccount = null;
	
	/**
	 * Restores what persistAccount wrote. The empty default leaves currentAccount unchanged, and
	 * unparsable JSON clears it. On success the login listeners fire as for a normal login.
	 */
	public static void loadAccount() {
		SharedPreferences pref = ContextProvider.getContext().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
		String data = pref.getString("data", "");
		if (data != null && data.length() != 0) {
			try {
				JSONObject jsonData = new JSONObject(data);
				currentAccount = new Account(jsonData);
				dispatchLoginResult(null);
			}
			catch (JSONException e) {
				currentAccount = null;
			}
		}
	}
	
	public static Account getAccount() {
		return currentAccount;
	}
	
	/**
	 * Listeners are told before the account is written to preferences.
	 */
	public static void setAccount(Account userAccount) {
		currentAccount = userAccount;
		dispatchLoginResult(null);
		persistAccount();
	}
	
	public static void addLoginListener(LoginListener loginListener) {
		loginListeners.add(loginListener);
	}
	
	public static void addLogoutListener(LogoutListener logoutListener) {
		logoutListeners.add(logoutListener);
	}
	
	/**
	 * Sets the account without notifying or saving; UserFetchCallback uses it just before
	 * setAccount.
	 */
	static Account assignAccount(Account userAccount) {
		currentAccount = userAccount;
		return currentAccount;
	}
	
	public static void removeLoginListener(LoginListener loginListener) {
		loginListeners.remove(loginListener);
	}
	
	public static void removeLogoutListener(LogoutListener logoutListener) {
		logoutListeners.remove(logoutListener);
	}
	
	static Account peekAccount() {
		return currentAccount;
	}
	
	/**
	 * A non-null exception goes to every listener's onError, and null goes to onLogin with
	 * currentAccount. So notifyError(null) also reaches onLogin, with whatever currentAccount
	 * holds at that time, possibly null.
	 */
	private static void dispatchLoginResult(Exception exception) {
		// Removal goes through the iterator, not the list, so dropping a listener mid-loop does
		// not break the iteration.
		synchronized (loginListeners) {
			ListIterator iter = loginListeners.listIterator();
			while (iter.hasNext()) {
				LoginListener listener = ((LoginListener)iter.next());
				boolean remove;
				if (exception != null)
					remove = listener.onError(exception);
				else
					remove = listener.onLogin(currentAccount);
				if (remove)
					iter.remove();
			}
		}
	}
	
	static void notifyError(Exception exception) {
		dispatchLoginResult(exception);
	}
	
	/**
	 * When logged out this writes an empty string, which loadAccount treats as no saved account;
	 * commit writes synchronously.
	 */
	public static void persistAccount() {
		String data = "";
		if (isLoggedIn())
			data = currentAccount.toJson().toString();
		SharedPreferences pref = ContextProvider.getContext().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("data", data);
		editor.commit();
	}
	
	/**
	 * Uses the relative /me path with the token as a query parameter, and UserFetchCallback keeps
	 * the token to store in the built account.
	 */
	static void fetchAccountWithToken(String accessToken) {
		String targetServer = "/me";
		targetServer = HttpHelper.appendQueryParam(targetServer, "access_token", accessToken);
		HttpHelper.sendRequest(ApiEndpoint.GET, targetServer, null, new UserFetchCallback(accessToken));	
	}
	
	static void lookupUser(String userIdentifier) {
		fetchUserByIdentifier(userIdentifier, false);
	}
	
	/**
	 * On success CreateUserCallback repeats the lookup with create off, so a second miss reports
	 * an error instead of creating again.
	 */
	static void createUser(String userIdentifier) {
		JSONObject userData = new JSONObject();

		try {
			userData.put("identifier", userIdentifier);
		}
		catch (JSONException e) { }

		HttpHelper.sendJsonRequest(ApiEndpoint.POST, "/users", userData, new CreateUserCallback(userIdentifier));
	}
	
	/**
	 * Password grant that sends the identifier as username and the server-issued token as
	 * password, together with the client credentials; TokenCallback handles the reply.
	 */
	static void loginWithPassword(String identifier, String token) {
		JSONObject args = new JSONObject();
		try {
			args.put("grant_type", "password");
			args.put("username", identifier);
			args.put("password", token);
			args.put("client_id", ClientConfig.CLIENT_ID);
			args.put("client_secret", ClientConfig.CLIENT_SECRET);
		}
		catch (JSONException e) { }
		
		String accessTokenUrl = AppConfig.getString("kGalveraAccessTokenURLKey");
		HttpHelper.sendJsonRequest(ApiEndpoint.POST, accessTokenUrl, args, new TokenCallback());
	}
	
	public static boolean isLoggedIn() {
		return currentAccount != null;
	}
	
	/**
	 * When logged out this runs browser login first with a listener that carries the service and
	 * callback, then returns. Otherwise ConnectionsCallback checks the connection list and opens
	 * service auth only if the service is absent.
	 */
	public static void checkServiceConnection(String service, AuthCallback callback) {
		if (!isLoggedIn()) {
			loginWithBrowser(new ServiceLoginListener(service, callback));
			return;
		}
		
		HttpHelper.sendRequest(ApiEndpoint.GET, "/me/connections", null, new ConnectionsCallback(service, callback));
	}
	
	/**
	 * AuthResultListener maps the screen's result code to the callback.
	 */
	static void openServiceAuth(String service, AuthCallback callback) {
		Intent i = GameLauncher.createIntent(ViewTarget.CONNECT_SERVICE);
		i.putExtra("service", service);
		i.putExtra("redirect_uri", "x-galvera://connection");
		
		AuthResultListener listener = new AuthResultListener(callback, service);
		GameLauncher.startForResult(i, listener);
	}
	
	/**
	 * createUser is handed to VerifiedUserCallback and decides whether an unknown identifier gets
	 * a new user.
	 */
	private static void fetchUserByIdentifier(String userIdentifier, boolean createUser) {
		String appApiUrl = AppConfig.getString("kGalveraAppAPIURLKey");
		String targetUrl = HttpHelper.joinUrl(appApiUrl, "verified");
		targetUrl = HttpHelper.appendQueryParam(targetUrl, "identifier", userIdentifier);

		HttpHelper.sendRequest(ApiEndpoint.GET, targetUrl, null, new VerifiedUserCallback(createUser, userIdentifier));
	}

	/**
	 * If already logged in, onLogin is called directly and the listener is never registered, so
	 * its return value has no effect. Otherwise the listener waits for the dispatch that follows
	 * WebAuthResultListener's handling of the login screen result.
	 */
	public static void loginWithBrowser(LoginListener loginListener) {
		if(currentAccount != null) {
			loginListener.onLogin(currentAccount);
		} else {
			AccountManager.addLoginListener(loginListener);
			Intent i = GameLauncher.createIntent(ViewTarget.LOGIN);
		
			i.putExtra("client_secret", ClientConfig.CLIENT_SECRET);
			i.putExtra("client_id", ClientConfig.CLIENT_ID);
			i.putExtra("redirect_uri", ClientConfig.REDIRECT_URI);

			WebAuthResultListener listener = new WebAuthResultListener();
			GameLauncher.startForResult(i, listener);
		}
	}
	
	/**
	 * Takes the same shortcut when an account exists. Otherwise the identifier lookup chain runs
	 * and ends in setAccount or notifyError, both of which reach the registered listener.
	 */
	public static void ensureLogin(boolean userCreate, LoginListener loginListener) {
		if(currentAccount != null) {
			loginListener.onLogin(currentAccount);
		} else {
			AccountManager.addLoginListener(loginListener);
	        String identifier = DeviceInfo.getIdentifier();
	        fetchUserByIdentifier(identifier, userCreate);
		}
	}
	
	public static void resetPassword() {
		String identifier = DeviceInfo.getIdentifier();
		String appApiUrl = AppConfig.getString("kGalveraAppAPIURLKey");
		String targetUrl = HttpHelper.joinUrl(appApiUrl, "connect/verify/reset");
		targetUrl = HttpHelper.appendQueryParam(targetUrl, "identifier", identifier);
		// The outcome is handled by ResetVerificationCallback, not by the login listeners
		// directly.
		HttpHelper.sendRequest(ApiEndpoint.GET, targetUrl, null, new ResetVerificationCallback());
	}

	/**
	 * Sends the same request as lookupUser with the device identifier and never creates a user.
	 */
	public static void fetchCurrentUser() {
		String identifier = DeviceInfo.getIdentifier();
		String appApiUrl = AppConfig.getString("kGalveraAppAPIURLKey");
		String targetUrl = HttpHelper.joinUrl(appApiUrl, "verified");
		targetUrl = HttpHelper.appendQueryParam(targetUrl, "identifier", identifier);

		HttpHelper.sendRequest(ApiEndpoint.GET, targetUrl, null, new VerifiedUserCallback(false, identifier));
	}
	
	/**
	 * The old account is kept for the listeners. State is cleared and saved before they run, so
	 * they already see isLoggedIn as false, and all WebView cookies are removed first.
	 */
	public static void logout() {
		Account account = currentAccount;
		currentAccount = null;
		persistAccount();
		CookieManager.getInstance().removeAllCookie();
		synchronized (logoutListeners) {
			ListIterator iter = logoutListeners.listIterator();
			while (iter.hasNext()) {
				LogoutListener listener = ((LogoutListener)iter.next());
				boolean remove = listener.onLogout(account);
				if (remove)
					iter.remove();
			}
		}
	}
}
