/*
 * Read-only view of one ad's tracking URLs, cache count and splash display values.
 */
package com.zero.ta.common.adapter.data;

public interface IAdBean {
    String getRid();

    String getImpTrackUrl();

    String getClickTrackUrl();

    int getCacheNum();

    int getSplashCounttime();

    String getSplashImageUrl();
}
