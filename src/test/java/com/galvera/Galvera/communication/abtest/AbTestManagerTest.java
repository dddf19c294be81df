/*
 * Checks that AbTestManager loads the A/B tests for an identity, retries a failed load, and posts
 * selections and conversions to the test server. Assertions read the server's recorded events,
 * filtered by request path, to count what was posted and with which body. load registers a
 * listener, sets the identity and waits for the listener to fire, so every test begins with its
 * tests loaded.
 */
package com.galvera.Galvera.communication.abtest;

import static org.junit.Assert.*;

import com.galvera.Galvera.SdkTestCase;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbTestManagerTest extends SdkTestCase {
    /**
     * Returns the JSON bodies of every recorded request with exactly this path. These paths carry
     * no leading slash, unlike the ones passed to failNext.
     */
    private List<String> posted(String path) {
        return server.events().stream().filter(e -> e.optString("path").equals(path))
                .map(e -> e.optJSONObject("body").toString()).collect(Collectors.toList());
    }

    private void load(String identity) throws Exception {
        // The one-element array lets the lambda set a flag that the await can read.
        final boolean[] loaded = new boolean[1];
        AbTestManager.addListener(() -> loaded[0] = true);
        AbTestManager.setIdentity(identity);
        await(() -> loaded[0]);
    }

    @Test
    public void identityLoadsItsTestsRetriesAFailedLoadAndLoadsAgainAfterGivingUp() throws Exception {
        // The first load fails. The elapsed-time check proves the retry that finally loads the
        // tests comes no sooner than 10000 ms after the start.
        server.failNext("/app/abtest/tests");
        long started = System.currentTimeMillis();
        load("player-7");

        assertTrue(System.currentTimeMillis() - started >= 10000);
        assertTrue(AbTestManager.getSelections().containsKey("button_color"));
        assertFalse(AbTestManager.isLoadingTests());
        // With the count at five, the next failing load ends loading without another retry. A load
        // for a new identity afterwards still succeeds.
        while (AbTestManager.getRetryCount() < 5) {
            AbTestManager.incrementRetryCount(); // as the failed retries leave it
        }
        server.failNext("/app/abtest/tests");
        AbTestManager.setIdentity("gives-up");
        await(() -> !AbTestManager.isLoadingTests());
        load("another");
    }

    @Test
    public void alternativeIsPostedOnceForAnUndecidedTest() throws Exception {
        load("player-8");
        String selection = (String) AbTestManager.getSelections().get("button_color");

        // Asking twice returns the same stored selection, and a test the server does not know
        // gives "control".
        assertEquals(selection, AbTestManager.getAlternative("button_color"));
        assertEquals(selection, AbTestManager.getAlternative("button_color"));
        assertEquals("control", AbTestManager.getAlternative("no_such_test"));
        AbTestManager.getAlternative("onboarding");
        settle();

        // button_color was asked for twice but its selection is posted once, with exactly one
        // selection event carrying the chosen alternative. Asking for onboarding posts nothing.
        assertEquals(1, posted("app/abtest/tests/button_color/selections").size());
        assertTrue(posted("app/abtest/tests/onboarding/selections").isEmpty());
        List<String> events = posted("api/event/abtest");
        assertTrue(events.stream().anyMatch(e -> e.contains("\"eventType\":\"selection\"") && e.contains(selection)));
        assertEquals(1, events.stream().filter(e -> e.contains("selection")).count());
    }

    @Test
    public void conversionIsPostedAndAFailedPostRetried() throws Exception {
        load("player-9");
        // The first conversion post fails and is retried, so the await sees exactly one recorded
        // post, whose body holds only the identity. Tracking onboarding posts no conversion.
        server.failNext("/app/abtest/tests/button_color/conversions");
        AbTestManager.trackConversion("button_color");
        AbTestManager.trackConversion("onboarding");

        await(() -> posted("app/abtest/tests/button_color/conversions").size() == 1);
        assertEquals(new JSONObject().put("identity", "player-9").toString(), posted("app/abtest/tests/button_color/conversions").get(0));
        assertTrue(posted("api/event/abtest").stream().anyMatch(e -> e.contains("conversion") && e.contains("button_color")));
        assertTrue(posted("app/abtest/tests/onboarding/conversions").isEmpty());
    }
}
