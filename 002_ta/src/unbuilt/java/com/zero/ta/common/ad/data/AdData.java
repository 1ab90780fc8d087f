/*
 * Accessor view of one ad: deep link, landing page, image and markup, size and media type, splash
 * assets and countdown, viewability minimums, config and strategy versions, and impression,
 * event-tracker and OMID fields. Only the deep link and the media type have setters.
 */
package com.zero.ta.common.ad.data;

import com.zero.adx.data.bean.response.EventTrackers;

import java.util.List;

public interface AdData {
    String deepLink();

    void setDeepLink(String deepLink);

    String landingPage();

    int width();

    int height();

    int materielType();

    String imageUrl();

    String rid();

    String adm();

    int splashCountTime();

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

    String configVersion();

    String strategyVersion();


    List<String> impTrackUrl();

    List<EventTrackers> eventTrackers();

    String omidVer();

    String omidUrl();
}
