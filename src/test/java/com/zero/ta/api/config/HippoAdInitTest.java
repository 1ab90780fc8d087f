/*
 * Tests HippoAd initialisation and its config builder. setUp clears the static config, marks
 * SilenceManager silent and drops the AdxPreferences instance before the base setUp runs the init,
 * so each test starts as a fresh process. The first test checks what that init stored in the
 * preferences. The second runs a debug init and reads Robolectric's log. The third checks the
 * builder's input checks.
 */
package com.zero.ta.api.config;

import com.zero.adx.data.preference.AdxPreferences;
import com.zero.ta.AdTestBase;
import com.zero.ta.common.request.SilenceManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HippoAdInitTest extends AdTestBase {
    /** Robolectric keeps static state between tests: start as a new process does, then init. */
    @Before
    @Override
    public void setUp() throws Exception {
        // Without these resets, a config or preferences instance from an earlier test would be
        // reused and the init would not start over.
        ReflectionHelpers.setStaticField(HippoAd.class, "adConfig", null);
        ReflectionHelpers.setStaticField(SilenceManager.class, "silent", true);
        ReflectionHelpers.setStaticField(AdxPreferences.class, "instance", null);
        super.setUp();
    }

    @Test
    public void initSyncsTheServerConfigIntoThePreferences() throws Exception {
        AdxPreferences preferences = AdxPreferences.getInstance();
        // A non-zero config_last_load is the sign that the config sync has finished.
        waitFor(() -> preferences.getLong("config_last_load", 0) > 0);
        // App id 7 is the id the init was given, the same as the debug init below uses.
        assertEquals(7, HippoAd.getAppId());
        assertTrue(preferences.getLong("config_last_load", 0) > 0);
        assertTrue(preferences.getBoolean("isAllowSkipOut", false));
        // The interval, the two keywords and the skip flag are the server config's values, written
        // into the preferences.
        assertEquals(12, preferences.getInt("config_load_intervaltime", -1));
        assertEquals(2, preferences.getStringSet("sensitive_keywords", null).size());
        // A successful sync lifts the silent state that setUp forced.
        assertFalse(SilenceManager.isSilent());
    }

    @Test
    public void aDebugInitLogsItsConfigRequest() throws Exception {
        ReflectionHelpers.setStaticField(HippoAd.class, "adConfig", null);
        ReflectionHelpers.setStaticField(SilenceManager.class, "silent", true);
        // Zeroing the stored load time means the previous sync no longer counts as recent.
        AdxPreferences.getInstance().putLong("config_last_load", 0);
        try {
            HippoAd.init(RuntimeEnvironment.getApplication(), new HippoAd.AdConfigBuilder()
                    .setAppId(7).setAppToken("token").setDebug(true).build());
            // With debug on, the HttpClient tag logs the config request as "POST" followed by its
            // URL.
            waitFor(() -> ShadowLog.getLogsForTag("HttpClient").stream()
                    .anyMatch(log -> log.msg.startsWith("POST " + server.getUrl() + "/hippo/sdk/conf/r")));
        } finally {
            // Turning debug off again keeps it from carrying into later tests.
            new HippoAd.AdConfigBuilder().setDebug(false);
        }
    }

    @Test
    public void builderRefusesAnEmptyTokenAndTheUnsetAppId() {
        try {
            // Each call must throw a RuntimeException; reaching fail means the input was accepted.
            new HippoAd.AdConfigBuilder().setAppToken("");
            fail("empty token accepted");
        } catch (RuntimeException expected) {
        }
        try {
            new HippoAd.AdConfigBuilder().setAppId(-1);
            fail("app id -1 accepted");
        } catch (RuntimeException expected) {
        }
    }
}
