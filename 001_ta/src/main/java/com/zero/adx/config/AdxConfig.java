package com.zero.adx.config;

/**
 * Addresses of the ad module's pages on the ad server.
 */
public class AdxConfig {

    /**
     * The page that plays a native ad's video; VideoPageParams.build gives its query.
     */
    public static String getVideoBaseUrl() {
        // getServerUrl drops a trailing slash, so exactly one slash joins the path.
        return ServerConfig.getServerUrl() + "/hippo/sdk/video.html";
    }
}
