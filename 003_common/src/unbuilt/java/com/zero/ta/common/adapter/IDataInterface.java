/*
 * Declares what an ad source offers: requesting and caching splash ads per placement, reporting
 * its SDK version, and reportHisTrack.
 */
package com.zero.ta.common.adapter;

import com.zero.ta.common.adapter.data.IAdBean;
import com.zero.ta.common.callback.InternalAdListener;

public interface IDataInterface {

    boolean requestSplash(String placementId, InternalAdListener listener);

    boolean cacheSplash(String placementId, IAdBean splashBean);

    String getSdkVersion();

    void reportHisTrack();

}
