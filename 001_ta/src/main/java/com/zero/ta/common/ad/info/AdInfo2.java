/*
 * Read access to one ad's data: material type, adm and h5 content, image URLs, size, links, data
 * source, media, viewability thresholds and impression tracking URLs. Only the deep link and media
 * type can be set.
 */
package com.zero.ta.common.ad.info;

import java.util.List;

public interface AdInfo2 {
    int splashCountTime();
    int materielType();
    String adm();
    String h5();
    String imageUrl();

    String rid();

    int width();

    int height();

    String deepLink();
    void setDeepLink(String deepLink);

    String landingPage();

    String splashImage();

    String splashNativeImage();
    String splashNativeIcon();

    int dataSource();

    long rts();

    Object getVideo();
    int getMediaType();
    void setMediaType(int mediaType);

    String bundle();

    float minVisiblePercent();
    int minVisiblePx();
    int minImpressionTime();

    boolean reuseAd();

    List<String> impTrackUrl();
}
