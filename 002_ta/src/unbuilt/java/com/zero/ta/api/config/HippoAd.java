/*
 * Process-wide SDK setup holding one static AdConfig. init stores the first non-null config, then
 * sets up analytics, log switches, server mode, a starter and an activator, in that order. Later
 * init calls return early until resetConfig clears the field, and the startup steps run again only
 * on the next accepted init. Before init, the getters return defaults: empty app id and token,
 * false flags and 0 silence days.
 */
package com.zero.ta.api.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.adx.config.AdxServerConfig;
import com.zero.ta.common.init.AdxStarter;
import com.zero.ta.common.omsdk.OmsdkActivator;
import com.zero.ta.common.util.Logger;
import com.zero.ta.common.util.AdTiming;

public final class HippoAd {

    private static AdConfig config;

    public static String getAppId() {
        return config != null ? config.appId : "";
    }

    public static String getAppToken() {
        return config != null ? config.appToken : "";
    }

    public static boolean isDebug() {
        return config != null ? config.debug : false;
    }

    /**
     * Does nothing before init; after init it writes the stored config directly, so getSilenceDays
     * returns the new value at once.
     */
    public static void setSilenceDay(int silenceDay) {
        if (config != null) {
            config.silenceDays = silenceDay;
        }
    }

    /**
     * Returns 0 without a config, but -1 for a built config whose value was never changed, since
     * AdConfig copies the builder's -1 and only setSilenceDay alters it.
     */
    public static int getSilenceDays() {
        return config != null ? config.silenceDays : 0;
    }

    public static boolean testDevice() {
        return config != null ? config.testDevice : false;
    }

    public static void resetConfig() {
        config = null;
    }

    public static void init(Context context, @NonNull AdConfig adconfig) {
        // CoreUtil.init runs first because the main init later reads CoreUtil.getContext() for
        // analytics.
        CoreUtil.init(context);
        init(adconfig);
    }

    public static void init(@NonNull AdConfig adconfig) {
        // The mark is taken before the guard, so it also runs on ignored repeat calls.
        AdTiming.mark();
        if (config != null || adconfig == null) {
            return;
        }

        // A debug flag left false can still be turned on by enabling the HIPPO_SDK log tag at
        // DEBUG level; a flag already true is kept.
        if (!adconfig.debug) {
            adconfig.debug = Log.isLoggable("HIPPO_SDK", Log.DEBUG);
        }
        // Assigned before the startup steps, so a repeat call returns at the guard even if a step
        // below throws.
        config = adconfig;
        Log.i("HIPPO_SDK", "isLogable = " + config.debug);

        AthenaAnalytics.init(CoreUtil.getContext(), "ADX", 1029, config.debug);
        AthenaAnalytics.setTest(config.testServer);
        CoreUtil.setDebug(config.debug);
        Logger.main.getBuilder().setLogSwitch(config.debug);
        Logger.stats.getBuilder().setLogSwitch(config.debug);
        AdxServerConfig.setAppModle(config.testServer ? 1 : 0);
        AdxStarter.start();
        OmsdkActivator.activate();
    }


    public static final class AdConfig {
        private String appId;
        private String appToken;
        private boolean debug;
        private boolean testDevice;
        private boolean testServer;

        private int silenceDays = -1;


        public AdConfig(AdConfigBuilder builder) {
            this.appId = builder.appId;
            this.appToken = builder.appToken;
            this.debug = builder.debug;
            this.testDevice = builder.testDevice;
            this.testServer = builder.testServer;
            this.silenceDays = builder.silenceDays;
        }
    }

    public static final class AdConfigBuilder {
        private int silenceDays = -1;
        private String appId = "";
        private String appToken = "";
        private boolean debug = false;
        private boolean testDevice = false;
        private boolean testServer = false;

        public AdConfigBuilder() {
        }

        /**
         * Applies the log switches at once, before build or init, so logging follows this flag
         * even if init is never called.
         */
        public AdConfigBuilder setDebug(boolean dbg) {
            this.debug = dbg;
            CoreUtil.setDebug(debug);
            Logger.main.getBuilder().setLogSwitch(debug);
            Logger.stats.getBuilder().setLogSwitch(debug);
            return this;
        }

        public AdConfigBuilder testDevice(boolean enable) {
            this.testDevice = enable;
            return this;
        }

        public AdConfigBuilder setAppToken(String token) {
            // TextUtils.isEmpty rejects both null and the empty string, so a blank value fails
            // here with a RuntimeException instead of later at init.
            if (TextUtils.isEmpty(token)) {
                throw new RuntimeException("please enter useful appid");
            }
            this.appToken = token;
            return this;
        }

        public AdConfigBuilder setAppId(String appId) {
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("please enter useful appid");
            }
            this.appId = appId;
            return this;
        }

        public AdConfigBuilder testServer(boolean testServer) {
            this.testServer = testServer;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
