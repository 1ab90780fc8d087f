/*
 * Ad kind that converts one AdInfo2 into an AdBean2.
 */
package com.zero.ta.common.ad;

import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;

public interface SingleAd extends BaseAd {
    AdBean2 convertAd(AdInfo2 localAd);
}
