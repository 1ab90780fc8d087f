package com.zero.adx.core.util;

import android.text.TextUtils;

import com.zero.adx.data.bean.response.AdBean;
import com.zero.ta.common.ad.info.AdInfo2;
import com.zero.ta.common.bean.AdBean2;

import java.util.List;

/**
 * Maps a native bean handed to the app back to the AdBean it came from.
 */
public class AdMatcher {

    /**
     * The loaded ad the bean was made from (same rid and adId), or null when ads holds none.
     */
    public static AdBean match(AdBean2 bean, List<AdInfo2> ads) {
        if (ads == null) {
            return null;
        }
        for (AdInfo2 ad : ads) {
            // TextUtils.equals counts two nulls as equal, so ads with null rid and adId match each
            // other.
            if (ad instanceof AdBean && TextUtils.equals(ad.rid(), bean.rid)
                    && TextUtils.equals(((AdBean) ad).adId, bean.adId)) {
                return (AdBean) ad;
            }
        }
        return null;
    }
}
