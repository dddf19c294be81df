/*
 * Exercises AccountManager's sign-in paths against the test server from SdkTestCase. These are
 * restoring a stored account, device sign-in with and without user creation, browser sign-in
 * through an opened WebView screen, service connection checks, logout, and the calls that find the
 * device user again. Each test drives a static AccountManager method and reads the outcome back
 * from three places: a LoginRecorder or AuthRecorder callback, the "data" entry in the shared
 * preferences, or AccountManager's own getters. Asynchronous flows are joined with await on a
 * recorder flag before anything is asserted.
 */
package com.galvera.Galvera.account;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galvera.Galvera.SdkTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest extends SdkTestCase {
    /**
     * Login listener shared by most tests; its account, error and called fields are read only
     * after the flow under test has reported.
     */
    private final LoginRecorder recorder = new LoginRecorder();

    /**
     * Opens the private preferences file that AccountManager writes its account into, so tests can
     * inspect the stored "data" string or corrupt it directly.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("EpAccountPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * Records the outcome of checkServiceConnection: connected turns true on success and error
     * keeps the failure. Neither field is ever reset, so each test makes a fresh instance.
     */
    private static class AuthRecorder implements AuthCallback {
        boolean connected;
        Exception error;

        public void onConnected() {
            connected = true;
        }

        public void onError(Exception exception) {
            error = exception;
        }
    }

    @Test
    public void storedAccountIsRestoredFromStorageAlone() throws Exception {
        // signIn leaves the account in storage. Clearing the in-memory account means loadAccount
        // can only succeed by reading preferences, and the listener is added after signIn so that
        // it hears only the reload.
        signIn("alice", "wonderland");
        AccountManager.assignAccount(null);
        AccountManager.addLoginListener(recorder);

        AccountManager.loadAccount();

        assertEquals("alice", recorder.account.getUser().username);
        assertEquals("alice", AccountManager.getAccount().getUser().username);
    }

    @Test
    public void unreadableStoredAccountCountsAsSignedOut() {
        // A stored value that is not valid JSON must not throw out of loadAccount; it just leaves
        // the manager signed out.
        prefs().edit().putString("data", "{not json").commit();
        AccountManager.loadAccount();
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void deviceSignInCreatesTheUserAndStoresTheAccount() throws Exception {
        // Passing true lets device sign-in create a new user, whose generated username starts with
        // "player". The stored data must then contain that user's access token.
        AccountManager.ensureLogin(true, recorder);
        await(() -> recorder.called);

        assertTrue(recorder.account.getUser().username.startsWith("player"));
        assertTrue(prefs().getString("data", "").contains(recorder.account.getAccessToken()));
    }

    @Test
    public void deviceSignInWithoutCreationEndsInNullLogin() throws Exception {
        // With creation off and no existing device user, the flow still calls the listener, but
        // with neither an account nor an error.
        AccountManager.ensureLogin(false, recorder);
        await(() -> recorder.called);

        assertNull(recorder.account);
        assertNull(recorder.error);
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void deviceSignInServerErrorReachesOnError() throws Exception {
        // failNext makes only the next request to that path fail, so onError receives the server's
        // message for it.
        server.failNext("/app/verified");
        AccountManager.ensureLogin(true, recorder);
        await(() -> recorder.called);

        assertEquals("Server is down for /app/verified", recorder.error.getMessage());
    }

    @Test
    public void browserSignInStoresTheAccountFromTheRedirect() throws Exception {
        AccountManager.loginWithBrowser(recorder);
        // The login page opens as a WebView. Submitting the form fields sends the credentials, and
        // the account arrives asynchronously, hence the await.
        submitPage(openedScreen(), "&username=alice&password=wonderland");
        await(() -> recorder.called);

        assertEquals("alice", recorder.account.getUser().username);
        assertTrue(prefs().getString("data", "").contains("alice"));
    }

    @Test
    public void browserSignInAnswers() throws Exception {
        AccountManager.loginWithBrowser(recorder);
        // With a wrong password the error is already set when submitPage returns, so no await is
        // needed before the assertion.
        submitPage(openedScreen(), "&username=alice&password=wrong");
        assertEquals("Auth failed, invalid clientId/secret/redirectUri?", recorder.error.getMessage());

        LoginRecorder closed = new LoginRecorder();
        // Finishing the Activity that hosts the login screen, without submitting anything, reports
        // a cancel to this second listener.
        AccountManager.loginWithBrowser(closed);
        ((android.app.Activity) openedScreen().getContext()).finish();
        assertEquals("Auth canceled", closed.error.getMessage());
    }

    @Test
    public void serviceConnectionMatchesAnyLetterCase() throws Exception {
        signIn("alice", "wonderland");
        AuthRecorder callback = new AuthRecorder();
        // The account made by signIn already has this service connected, so onConnected is reached
        // with no page to submit.
        AccountManager.checkServiceConnection("twitter", callback);
        await(() -> callback.connected);
    }

    @Test
    public void missingServiceOpensTheConnectScreen() throws Exception {
        signIn("alice", "wonderland");
        AuthRecorder callback = new AuthRecorder();
        // A service the account lacks starts a connect screen Activity. Submitting it with no
        // fields connects, and connected is already true when submitPage returns.
        AccountManager.checkServiceConnection("YouTube", callback);
        await(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        submitPage(openedScreen(), "");
        assertTrue(callback.connected);
    }

    @Test
    public void signedOutServiceCheckSignsInFirst() throws Exception {
        AuthRecorder callback = new AuthRecorder();
        AccountManager.checkServiceConnection("twitter", callback);
        // Signed out, the check opens the login screen first. settle lets pending work run,
        // proving that no error is reported while sign-in is still outstanding.
        WebView login = openedScreen();
        settle();
        assertNull("nothing asked before sign-in", callback.error);

        submitPage(login, "&username=alice&password=wonderland");
        await(() -> callback.connected);
    }

    @Test
    public void logoutClearsAccountStorageAndCookies() throws Exception {
        Account account = signIn("alice", "wonderland");
        // A cookie is set for the server's host so that logout's clearing of cookies can be
        // observed.
        CookieManager.getInstance().setCookie("http://127.0.0.1", "session=1");
        final Account[] heard = new Account[1];
        // The logout listener is handed the account that was signed in before logout. The
        // one-element array lets the lambda store it.
        AccountManager.addLogoutListener(old -> { heard[0] = old; return true; });

        AccountManager.logout();

        assertSame(account, heard[0]);
        assertNull(AccountManager.getAccount());
        // Logout stores an empty string under "data" instead of removing the key, which is why the
        // null default is not returned.
        assertEquals("", prefs().getString("data", null));
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1"));
    }

    @Test
    public void resetAndFetchSendTheDeviceIdentifier() throws Exception {
        AccountManager.ensureLogin(true, recorder);
        await(() -> recorder.called);
        String username = recorder.account.getUser().username;
        // Logout clears the account, yet both fetchCurrentUser and resetPassword then report the
        // same device user to newly added listeners, so the device identity survives logout.
        AccountManager.logout();

        LoginRecorder fetched = new LoginRecorder();
        AccountManager.addLoginListener(fetched);
        AccountManager.fetchCurrentUser();
        await(() -> fetched.called);
        assertEquals(username, fetched.account.getUser().username);

        AccountManager.logout();
        LoginRecorder reset = new LoginRecorder();
        AccountManager.addLoginListener(reset);
        AccountManager.resetPassword();
        await(() -> reset.called);
        assertEquals(username, reset.account.getUser().username);
    }
}
