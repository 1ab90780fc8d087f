package com.zero.ta.api.config;

import android.os.Looper;

import com.zero.adx.data.preference.AdxPreferences;
import com.zero.stub.AdServer;
import com.zero.ta.common.request.SilenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HippoAdInitTest {
    private AdServer server;

    /** Robolectric keeps static state between tests: start as a new process does. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(HippoAd.class, "adConfig", null);
        ReflectionHelpers.setStaticField(SilenceManager.class, "silent", true);
        ReflectionHelpers.setStaticField(AdxPreferences.class, "instance", null);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    @Test
    public void initSyncsTheServerConfigIntoThePreferences() throws Exception {
        server = new AdServer("stubs/data/ads.json");
        System.setProperty("adx.server.url", server.getUrl());
        HippoAd.init(RuntimeEnvironment.getApplication(), new HippoAd.AdConfigBuilder()
                .setAppId(7).setAppToken("token").build());

        AdxPreferences preferences = AdxPreferences.getInstance();
        long end = System.currentTimeMillis() + 10000;
        while (preferences.getLong("config_last_load", 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(7, HippoAd.getAppId());
        assertTrue(preferences.getLong("config_last_load", 0) > 0);
        assertTrue(preferences.getBoolean("isAllowSkipOut", false));
        assertEquals(12, preferences.getInt("config_load_intervaltime", -1));
        assertEquals(2, preferences.getStringSet("sensitive_keywords", null).size());
        assertFalse(SilenceManager.isSilent());
    }

    @Test
    public void builderRefusesAnEmptyTokenAndTheUnsetAppId() {
        try {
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
