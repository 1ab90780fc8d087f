/*
 * Concrete banner view whose three constructors only pass through to BannerApi. Its class is the
 * key BannerApi gives ApiLookup, so a -1 result leaves the banner inert.
 */
package com.zero.ta.api.tan;

import android.content.Context;
import android.util.AttributeSet;

import com.zero.ta.api.base.BannerApi;

public class TBannerView extends BannerApi {

    public TBannerView(Context context, String placementId) {
        super(context, placementId);
    }

    public TBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
