package com.zero.ta.common.bean;

import com.zero.ta.api.info.AdInfo;
import com.zero.ta.common.listener.AdResponseListener;

/**
 * The native ad handed to the app: its texts, and its icon and main image as AdDrawables. rid and
 * adId name the loaded ad it was made from (AdMatcher finds it again by them).
 */
public class AdBean2 extends AdInfo {
    /**
     * Copied from the AdBean by convertAd and compared by AdMatcher.
     */
    public String rid;
    public String adId;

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

    private AdDrawable icon;
    private AdDrawable image;

    /**
     * The loader the bean answers to: it judges the bean's validity and is told when the app is
     * done with it.
     */
    public AdResponseListener responseListener;
    public boolean shown;

    public AdBean2(AdDrawable icon, AdDrawable image) {
        this.icon = icon;
        this.image = image;
    }

    /**
     * The same drawable as getIconImage and getIconDrawable.
     */
    public AdDrawable getIcon() {
        return icon;
    }

    @Override
    public AdDrawable getIconImage() {
        return icon;
    }

    @Override
    public AdDrawable getImage() {
        return image;
    }

    /**
     * The same drawable as getImage.
     */
    public AdDrawable getMainDrawable() {
        return image;
    }

    public AdDrawable getIconDrawable() {
        return icon;
    }

    @Override
    public String getAdCallToAction() {
        return callToAction;
    }

    /**
     * The same text as getAdCallToAction.
     */
    @Override
    public String getCtatext() {
        return callToAction;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getSponsor() {
        return sponsor;
    }

    @Override
    public String getBrand() {
        return brand;
    }

    @Override
    public String getRating() {
        return rating;
    }

    @Override
    public String getLikes() {
        return likes;
    }

    @Override
    public String getDownloads() {
        return downloads;
    }

    @Override
    public String getPrice() {
        return price;
    }

    @Override
    public String getSaleprice() {
        return salePrice;
    }

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public void destroy() {
        // Without a responseListener nothing is told.
        if (responseListener != null) {
            responseListener.onAdDestroyed(this);
        }
    }

    @Override
    public boolean isAdValid() {
        // False until a responseListener is set, whatever the ad's age.
        return responseListener != null && responseListener.isAdValid(this);
    }

    @Override
    public boolean isMediaCached() {
        // Only the main image counts; the icon's cache is not checked.
        return image != null && image.isCached();
    }
}
