/*
 * Splash ad storage contract: items implementing IAdBean are saved, read back, cleared and
 * timestamped by string key, and image URLs can be checked for a cached copy.
 */
package com.zero.ta.common.adapter.data;

public interface IDataInterface {

    interface Splash {
        <T extends IAdBean> void saveSplashItem(String key, T item);

        <T extends IAdBean> T getSplashItem(String key);

        void cleanSplashItem(String key);

        boolean isImageCached(String url);

        long getTimestamp(String key);
    }

    /**
     * Access to the splash storage side of this interface.
     */
    IDataInterface.Splash getSplash();

    String getSdkVersion();
}
