/*
 * Callback for an ad source: it takes keyed responses and parsed ad data, returns a boolean for
 * each, and names its source.
 */
package com.zero.ta.common.ad;

import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.event.AdEvent;

public interface AdCallback {
    boolean handleResponse(String key, AdEvent event);
    boolean handleAd(String key, AdData data);
    String getSourceName();
}
