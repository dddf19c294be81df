/*
 * Keeps the A/B test assignments for one identity and reports exposures and conversions.
 * setIdentity starts a guarded GET of the test list. TestsLoadListener then clears the loading
 * flag and passes the array to parseTests, which fills the selection and winner maps and notifies
 * every registered listener. getAlternative and trackConversion read those maps, and post to the
 * server and send an analytics event only for loaded tests that have no winner yet. All state is
 * static and is shared with the package's listener and retry classes.
 */
package com.galvera.Galvera.communication.abtest;

import com.galvera.Galvera.communication.Communication;
import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.device.DeviceInfo;
import com.galvera.Galvera.debug.DebugLog;
import com.galvera.Galvera.model.EventParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AbTestManager {
    private static String identity;
    private static ArrayList listeners = new ArrayList();
    private static boolean loadingTests = false;
    private static int retryCount = 0;
    /**
     * Caches what getAlternative has returned, so each id is resolved and reported at most once.
     * Nothing clears it, so an id asked for before the tests load keeps "control" afterwards.
     */
    private static HashMap resolvedAlternatives = new HashMap();
    private static HashMap selections = new HashMap();
    private static HashMap winners = new HashMap();

    public static String getAlternative(String testId) {
        if (!resolvedAlternatives.containsKey(testId)) {
            resolvedAlternatives.put(testId, chooseAlternative(testId));
        }
        return (String) resolvedAlternatives.get(testId);
    }

    public static void addListener(AbTestListener abTestListener) {
        listeners.add(abTestListener);
    }

    /**
     * Entries that fail to parse are logged and skipped. Listeners are notified once after the
     * whole array, even if it was empty or every entry failed. Ids missing from a newer array keep
     * their old entries.
     */
    static void parseTests(JSONArray tests) {
        for (int i = 0; i < tests.length(); i++) {
            try {
                JSONObject test = tests.getJSONObject(i);
                selections.put(test.getString("id"), test.getString("selection"));
                // Example: "winner":"B" stores true; "winner":"" or no winner key stores false.
                winners.put(test.getString("id"), !test.has("winner") ? false : test.getString("winner").length() > 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            ((AbTestListener) it.next()).onTestsLoaded();
        }
    }

    public static boolean isLoadingTests() {
        return loadingTests;
    }

    /**
     * Unknown ids get "control" and nothing is sent. Every call for a loaded id with no winner
     * posts the selection and sends an event again; only getAlternative's cache limits this to
     * once.
     */
    public static String chooseAlternative(String testId) {
        String alternative = "control";
        if (selections.containsKey(testId)) {
            alternative = (String) selections.get(testId);
            if (!hasWinner(testId)) {
                postSelection(testId, alternative);
                EventParams params = new EventParams();
                params.put("eventType", "selection");
                params.put("identity", identity);
                params.put("testId", testId);
                params.put("alternative", alternative);
                Communication.sendEvent("event/abtest", params);
            }
        }
        return alternative;
    }

    public static HashMap getSelections() {
        return selections;
    }

    public static void removeListener(AbTestListener abTestListener) {
        listeners.remove(abTestListener);
    }

    private static void postSelection(String testId, String alternative) {
        // For id t1 this is the app API base plus "abtest/tests/t1/selections", with the id
        // inserted as is.
        String url = AppConfig.getString("kGalveraAppAPIURLKey") + String.format("abtest/tests/%s/selections", testId);
        JSONObject info = new JSONObject();
        try {
            info.put("identity", identity);
            info.put("selection", alternative);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response listener keeps the id and alternative so that SelectionRetryTask can resend
        // the same pair.
        HttpHelper.sendJsonRequest(ApiEndpoint.POST, url, info, new SelectionResponseListener(testId, alternative));
    }

    public static void trackConversion(String testId) {
        // Nothing caches conversions, so every call for a live test posts and sends the event
        // again.
        if (selections.containsKey(testId) && !hasWinner(testId)) {
            postConversion(testId);
            EventParams params = new EventParams();
            params.put("eventType", "conversion");
            params.put("identity", identity);
            params.put("testId", testId);
            Communication.sendEvent("event/abtest", params);
        }
    }

    /**
     * Synchronized with requestTests so the flag cannot be cleared while a request is checking it.
     * It always returns false.
     */
    static synchronized boolean finishLoading() {
        loadingTests = false;
        return false;
    }

    static int getRetryCount() {
        return retryCount;
    }

    /**
     * If a load is already running, only the field changes, and that load keeps the query built
     * from the old identity.
     */
    public static void setIdentity(String newIdentity) {
        identity = newIdentity;
        requestTests();
    }

    static int incrementRetryCount() {
        // Returns the count before adding one, for example 0 on the first failure.
        return retryCount++;
    }

    static void retryConversion(String testId) {
        postConversion(testId);
    }

    static void loadTests() {
        requestTests();
    }

    private static void postConversion(String testId) {
        String url = AppConfig.getString("kGalveraAppAPIURLKey") + String.format("abtest/tests/%s/conversions", testId);
        JSONObject info = new JSONObject();
        try {
            info.put("identity", identity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpHelper.sendJsonRequest(ApiEndpoint.POST, url, info, new ConversionResponseListener(testId));
    }

    static void sendSelection(String testId, String alternative) {
        postSelection(testId, alternative);
    }

    /**
     * A missing device field throws a JSONException that stops the filling, and the URL keeps only
     * the params set before it. Query order follows HashMap iteration, not the order of the code.
     */
    private static String buildTestsUrl() {
        String url = AppConfig.getString("kGalveraAppAPIURLKey") + "abtest/tests";
        JSONObject deviceInfo = DeviceInfo.getInfo();
        HashMap params = new HashMap();
        try {
            params.put("identity", identity);
            params.put("build", deviceInfo.getString("build"));
            params.put("platform", deviceInfo.getString("platform"));
            params.put("platformVersion", deviceInfo.getString("platformVersion"));
            params.put("deviceType", deviceInfo.getString("deviceType"));
            params.put("tablet", deviceInfo.getBoolean("tablet") ? "true" : "false");
            params.put("sandbox", deviceInfo.getBoolean("sandbox") ? "true" : "false");
        } catch (JSONException e) {
            DebugLog.error("ERROR: settings object contains invalid data");
        }
        return HttpHelper.appendQueryParams(url, params);
    }

    private static boolean hasWinner(String testId) {
        // An id with no winners entry counts as decided, so nothing is reported for it.
        return !winners.containsKey(testId) || ((Boolean) winners.get(testId)).booleanValue();
    }

    private static synchronized void requestTests() {
        // Overlapping calls do nothing until finishLoading clears the flag. The loadTests event
        // goes out only for requests that are actually made.
        if (!loadingTests) {
            loadingTests = true;
            EventParams params = new EventParams();
            params.put("eventType", "loadTests");
            params.put("identity", identity);
            Communication.sendEvent("event/abtest", params);
            HttpHelper.sendRequest(ApiEndpoint.GET, buildTestsUrl(), null, new TestsLoadListener());
        }
    }
}
