/*
 * Creates native, video, banner and splash loaders by source name; the video loader is typed as
 * AdRenderer.
 */
package com.zero.ta.common.ad;

public interface AdSourceFactory {
    AdLoader createNativeLoader(String sourceName);
    AdRenderer createVideoLoader(String sourceName);
    BannerLoader createBannerLoader(String sourceName);
    SplashLoader createSplashLoader(String sourceName);
    AdCallback getCallback();
}
