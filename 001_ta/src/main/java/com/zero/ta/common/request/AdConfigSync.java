/*
 * Fetches the ad configuration from the server at most once per stored interval and saves its
 * fields to AdxPreferences. syncConfig first checks isSyncDue. It then builds a JsonPostRequest
 * whose body comes from RequestBodyBuilder and whose callback stores the results, refreshes
 * SilenceManager and saves the keyword set. Failures are only logged and leave config_last_load
 * unchanged, so the next call tries again.
 */
package com.zero.ta.common.request;

import com.zero.adx.config.ServerConfig;
import com.zero.adx.data.bean.response.AdSyncConfig;
import com.zero.adx.data.preference.AdxPreferences;
import com.zero.adx.request.builder.RequestBodyBuilder;
import com.zero.ta.api.config.HippoAd;
import com.zero.ta.common.constant.TaErrorCode;
import com.zero.ta.common.request.callback.TypedCallback;
import com.zero.ta.common.utils.LogConfig;

public class AdConfigSync {
    public static void syncConfig() {
        if (!isSyncDue()) {
            LogConfig.defaultLogger.d("config sync is not right time");
            return;
        }
        LogConfig.defaultLogger.d("start load ad config...");


        JsonPostRequest configSyncRequest = new JsonPostRequest().setListener(new TypedCallback<AdSyncConfig>() {
            @Override
            protected void onRequestSuccess(int requestId, AdSyncConfig adSyncConfig) {
                if (adSyncConfig != null && adSyncConfig.config != null) {
                    // The timestamp is written only when a config arrives, so a null reply does
                    // not put off the next attempt.
                    AdxPreferences.getInstance().putLong("config_last_load", System.currentTimeMillis());
                    // Only the value 1 is stored as true; any other number stores false.
                    AdxPreferences.getInstance().putBoolean("isAllowSkipOut", adSyncConfig.config.isAllowSkipOut == 1);
                    // Zero or negative intervals and silence day counts are ignored, so the value
                    // stored earlier stays in place.
                    if (adSyncConfig.config.intervalTime > 0) {
                        AdxPreferences.getInstance().putInt("config_load_intervaltime", adSyncConfig.config.intervalTime);
                    }
                    if (adSyncConfig.config.silenceDays > 0) {
                        AdxPreferences.getInstance().putIntImmediately("silence_days", adSyncConfig.config.silenceDays);
                    }
                    // Runs after silence_days is written, so SilenceManager reads the new count.
                    SilenceManager.updateSilenceState();
                    if (adSyncConfig.config.sensitiveKeywords != null && adSyncConfig.config.sensitiveKeywords.size() > 0) {
                        AdxPreferences.getInstance().putStringSet("sensitive_keywords", adSyncConfig.config.sensitiveKeywords);
                    }
                } else {
                    LogConfig.defaultLogger.w("configSyncRequest : adSyncConfig is null");
                }
            }

            @Override
            protected void onRequestFailure(TaErrorCode error) {
                LogConfig.defaultLogger.d("error msg " + error.getErrorMessage());
            }
        }).setContentProvider(new JsonPostRequest.ContentProvider() {
            @Override
            public String getContent() {
                return RequestBodyBuilder.buildConfigBody();
            }
        }).setLogEnabled(HippoAd.isDebug()).setUrl(ServerConfig.getServerUrl() + "/hippo/sdk/conf/r");
        if (configSyncRequest != null) {
            configSyncRequest.start();
        }

    }


    private static boolean isSyncDue() {
        long lastLoad = AdxPreferences.getInstance().getLong("config_last_load", 0L);
        //default 24 hour
        long intervalToLoad = AdxPreferences.getInstance().getInt("config_load_intervaltime", 24);
        // The interval is in hours. With the default of 24, a sync is due once more than
        // 86,400,000 ms have passed. A missing timestamp reads as 0, which makes the first call
        // due.
        return System.currentTimeMillis() - lastLoad > intervalToLoad * 60 * 60 * 1000L;
    }
}
