package com.zero.adx.data.bean.response;

/**
 * The native part of an ad (AdBean.nativeBean): its texts, the urls of its icon and main image,
 * and its video.
 */
public class NativeBean {
    public String title;
    public String description;
    public String callToAction;
    public String sponsor;
    public String brand;
    public String rating;
    public String likes;
    public String downloads;
    public String price;
    public String salePrice;
    public String display;
    /**
     * Url of the icon; convertAd makes it the icon drawable.
     */
    public String icon;
    /**
     * The main image; for a video ad, its cover.
     */
    public String image;
    /**
     * Null for a non-video ad. When set, the main image becomes mime 3, a cover.
     */
    public Video video;

    public static class Video {
        /**
         * Passed through Uri.encode into the video page's query.
         */
        public String url;
    }
}
