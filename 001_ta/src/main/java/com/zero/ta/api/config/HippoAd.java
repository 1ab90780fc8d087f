/*
 * Keeps one process-wide AdConfig in a static field. Static getters return fallbacks (-1, "",
 * false, 0) until init stores a config. init keeps only the first non-null config. At that point
 * it starts analytics, sets the log switch and server test mode, then refreshes silence state.
 * Configs come from AdConfigBuilder, which rejects an app id of -1 and an empty token.
 */
package com.zero.ta.api.config;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.zero.ta.common.request.SilenceManager;
import com.zero.ta.common.utils.LogConfig;
import com.zero.ta.common.utils.TaskRunner;

public final class HippoAd {

    private static AdConfig adConfig;

    /**
     * -1 before init, matching the builder's unset default.
     */
    public static int getAppId() {
        if (adConfig != null) return adConfig.appId;
        return -1;
    }

    public static String getAppToken() {
        if (adConfig != null) return adConfig.appToken;
        return "";
    }

    public static boolean isDebug() {
        if (adConfig != null) return adConfig.debug;
        return false;
    }

    /**
     * Ignored before init; afterwards it overwrites the value in the stored config.
     */
    public static void setSilenceDay(int day) {
        if (adConfig != null) adConfig.silenceDays = day;
    }

    /**
     * Returns 0 before init, while a stored config that never had setSilenceDays holds -1.
     */
    public static int getSilenceDays() {
        if (adConfig != null) return adConfig.silenceDays;
        return 0;
    }

    public static boolean testDevice() {
        if (adConfig != null) return adConfig.testDevice;
        return false;
    }

    /**
     * Initializes CoreUtil with the context first, because the single-argument init reads
     * CoreUtil.getContext() for analytics.
     */
    public static void init(Context context, @NonNull AdConfig config) {
        CoreUtil.init(context);
        init(config);
    }

    public static void init(@NonNull AdConfig config) {
        TaskRunner.ensureReady();
        // The first non-null config wins; later calls and null configs only reach ensureReady.
        if (adConfig == null && config != null) {
            // The system log level for tag "TA_SDK" can switch debug on when the builder left it
            // off; a true setting is never switched off here.
            if (!config.debug) {
                config.debug = Log.isLoggable("TA_SDK", Log.DEBUG);
            }
            // Stored before the setup calls below, which read adConfig's values.
            adConfig = config;
            AthenaAnalytics.init(CoreUtil.getContext(), "ADX", 1029, adConfig.debug);
            AthenaAnalytics.setTest(adConfig.testServer);
            LogConfig.logger.getBuilder().setLogSwitch(adConfig.debug);
            // testServer maps to mode 1, otherwise 0.
            com.zero.adx.config.ServerConfig.setTestMode(adConfig.testServer ? 1 : 0);
            SilenceManager.refreshIfSilent();
        }
    }

    public final static class AdConfig {
        private int appId;
        private boolean debug;
        private boolean testDevice;
        private String appToken;
        private boolean testServer;
        private int silenceDays = -1;

        public AdConfig(AdConfigBuilder builder) {
            appId = builder.appId;
            appToken = builder.appToken;
            debug = builder.debug;
            testDevice = builder.testDevice;
            testServer = builder.testServer;
            silenceDays = builder.silenceDays;
        }
    }

    public final static class AdConfigBuilder {
        private int appId = -1;
        private boolean debug = false;
        private String appToken = "";
        private int silenceDays = -1;
        private boolean testDevice = false;
        private boolean testServer = false;

        /**
         * The log switches change at once, before build or init, so logging follows this flag from
         * this call on.
         */
        public AdConfigBuilder setDebug(boolean debug) {
            this.debug = debug;
            CoreUtil.setDebug(this.debug);
            LogConfig.logger.getBuilder().setLogSwitch(this.debug);
            LogConfig.defaultLogger.getBuilder().setLogSwitch(this.debug);
            return this;
        }

        public AdConfigBuilder testDevice(boolean enable) {
            this.testDevice = enable;
            return this;
        }

        public AdConfigBuilder setAppToken(String appToken) {
            // Throws RuntimeException for a null or empty token, as TextUtils.isEmpty treats both
            // as empty.
            if (TextUtils.isEmpty(appToken)) {
                throw new RuntimeException("please enter useful appid");
            }
            this.appToken = appToken;
            return this;
        }

        public AdConfigBuilder setAppId(int appId) {
            // Only -1 is rejected; 0 and other negative ids are accepted.
            if (appId == -1) {
                throw new RuntimeException("please enter useful appid");
            }
            this.appId = appId;
            return this;
        }

        public AdConfigBuilder testServer(boolean enable) {
            this.testServer = enable;
            return this;
        }

        public AdConfigBuilder setSilenceDays(int days) {
            this.silenceDays = days;
            return this;
        }

        public AdConfig build() {
            return new AdConfig(this);
        }
    }
}
