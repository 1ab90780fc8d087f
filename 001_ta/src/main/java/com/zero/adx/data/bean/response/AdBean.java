package com.zero.adx.data.bean.response;

import com.zero.ta.common.ad.info.AdInfo2;

import java.util.List;

/**
 * One ad of the ad server's reply (AdResponse), filled from its JSON; the fields keep the JSON
 * names. rid, fill_ts and rts are set by the module when the reply arrives.
 */
public class AdBean implements AdInfo2 {
    /**
     * The ad's id in the reply; AdMatcher finds the ad again by it and the rid.
     */
    public String adId;
    /**
     * The reply's rid, set on arrival and shared by all its ads.
     */
    public String rid;
    /**
     * 1: image, 3: image and text (the native part).
     */
    public int materielType;
    /**
     * Non-empty marks an adm ad (isAdmAd).
     */
    public String adm;
    /**
     * Non-empty marks an h5 ad (isH5Ad).
     */
    public String h5;
    public String imageUrl;
    public int width;
    public int height;
    public String deepLink;
    public String landingPage;
    public String bundle;
    public String splashImage;
    public int splashCountTime;
    /**
     * Null means no native part: convertAd returns null, and the splashNative getters and getVideo
     * return null.
     */
    public NativeBean nativeBean;
    /**
     * Changeable after parsing through setMediaType.
     */
    public int mediaType;
    public int dataSource;

    public float minVisiblePercent;
    public int minVisiblePx;
    public int minImpressionTime;
    public boolean reuseAd;

    /**
     * May be null; the report then sends nothing.
     */
    public List<String> impTrackUrl;
    /**
     * No AdInfo2 getter exposes this; trackClick reads the field directly, so only AdBeans report
     * clicks.
     */
    public List<String> clickTrackUrl;

    /**
     * Minutes the ad stays usable after fill_ts.
     */
    public int adValidTime;
    /**
     * Time the ad was filled (the reply arrived), in ms.
     */
    public long fill_ts;
    /**
     * Set together with fill_ts to the same arrival time.
     */
    public long rts;
    /**
     * Time of the impression, in ms.
     */
    public long imp_ts;

    @Override
    public int splashCountTime() {
        return splashCountTime;
    }

    @Override
    public int materielType() {
        return materielType;
    }

    @Override
    public String adm() {
        return adm;
    }

    @Override
    public String h5() {
        return h5;
    }

    @Override
    public String imageUrl() {
        return imageUrl;
    }

    @Override
    public String rid() {
        return rid;
    }

    @Override
    public int width() {
        return width;
    }

    @Override
    public int height() {
        return height;
    }

    @Override
    public String deepLink() {
        return deepLink;
    }

    @Override
    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    @Override
    public String landingPage() {
        return landingPage;
    }

    @Override
    public String splashImage() {
        return splashImage;
    }

    @Override
    public String splashNativeImage() {
        // Null when there is no native part.
        return nativeBean == null ? null : nativeBean.image;
    }

    @Override
    public String splashNativeIcon() {
        return nativeBean == null ? null : nativeBean.icon;
    }

    @Override
    public int dataSource() {
        return dataSource;
    }

    @Override
    public long rts() {
        return rts;
    }

    /**
     * The NativeBean.Video of the native part, or null.
     */
    @Override
    public Object getVideo() {
        // Typed Object. VideoPageParams casts it back to NativeBean.Video.
        return nativeBean == null ? null : nativeBean.video;
    }

    @Override
    public int getMediaType() {
        return mediaType;
    }

    @Override
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String bundle() {
        return bundle;
    }

    @Override
    public float minVisiblePercent() {
        return minVisiblePercent;
    }

    @Override
    public int minVisiblePx() {
        return minVisiblePx;
    }

    @Override
    public int minImpressionTime() {
        return minImpressionTime;
    }

    @Override
    public boolean reuseAd() {
        return reuseAd;
    }

    @Override
    public List<String> impTrackUrl() {
        return impTrackUrl;
    }
}
