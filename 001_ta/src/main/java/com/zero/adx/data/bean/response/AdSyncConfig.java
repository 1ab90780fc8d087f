package com.zero.adx.data.bean.response;

import java.util.Set;

/**
 * The reply of the config request (/hippo/sdk/conf/r).
 */
public class AdSyncConfig {
    /**
     * The settings sit one level down, under "config".
     */
    public Config config;

    public static class Config {
        public int isAllowSkipOut;
        /** hours between two config requests */
        public int intervalTime;
        public int silenceDays;
        public Set<String> sensitiveKeywords;
    }
}
