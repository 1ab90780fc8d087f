package com.zero.adx.config;

/**
 * The ad server's address. The production and test addresses come from the settings
 * (system properties) "adx.server.url" and "adx.test.server.url"; setTestMode chooses which
 * one getServerUrl returns.
 */
public class ServerConfig {
    /**
     * 1 selects the test address; any other value, 0 included, selects production.
     */
    private static int testMode;

    public static void setTestMode(int mode) {
        testMode = mode;
    }

    /**
     * The base url, without a trailing slash; empty when no address is set.
     */
    public static String getServerUrl() {
        // The property is read on every call, so a change takes effect at once.
        String url = System.getProperty(testMode == 1 ? "adx.test.server.url" : "adx.server.url", "");
        // Only one slash is cut: "a//" becomes "a/".
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
