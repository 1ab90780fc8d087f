package com.zero.ta.api.info;

/**
 * Ad materials
 */
public abstract class AdInfo {
    /**
     * Ad materials supplied by a concrete ad; image getters return an Image exposing only pixel
     * width and height.
     */
    public abstract Image getIconImage();

    /**
     * get the call to action text for the button.
     *
     * @return The call to action text for the button.
     */
    public abstract  String getAdCallToAction();

    public abstract  Image getImage();

    public abstract  String getTitle();

    public abstract String getDescription();

    public abstract  String getCtatext();

    public abstract  String getSponsor();

    public abstract  String getBrand();

    public abstract  String getRating();

    public abstract  String getLikes();

    public abstract  String getDownloads();

    public abstract  String getPrice();

    public abstract  String getSaleprice();

    public abstract String getDisplay();

    /**
     * Releases resources held by the ad; call once it is no longer displayed.
     */
    public abstract void destroy();

    public abstract boolean isAdValid();

    public abstract boolean isMediaCached();

    public abstract static class Image{
        public abstract int getWidth();

        public abstract int getHeight();
    }


}
