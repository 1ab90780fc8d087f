/*
 * Concrete interstitial whose class is the lookup key InterstitialApi uses; both constructors pass
 * straight through.
 */
package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.InterstitialApi;

public class TInterstitial extends InterstitialApi {
    public TInterstitial(Context context) {
        super(context);
    }

    public TInterstitial(Context context, String placement) {
        super(context, placement);
    }
}
