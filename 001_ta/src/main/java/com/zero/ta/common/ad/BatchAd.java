/*
 * Ad kind that turns a list of AdInfo2 entries into AdBean2 results.
 */
package com.zero.ta.common.ad;

import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;

import java.util.List;

public interface BatchAd extends BaseAd {
    List<AdBean2> bindAds(List<AdInfo2> adList);
}
