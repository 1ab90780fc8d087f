/*
 * Concrete splash view whose class is SplashApi's lookup key. Its constructors forward as is, so
 * XML inflation starts with an empty placement id.
 */
package com.zero.ta.api.tan;

import android.content.Context;
import android.util.AttributeSet;

import com.zero.ta.api.base.SplashApi;

public class TSplash extends SplashApi {

    public TSplash(Context context, String placementId) {
        super(context, placementId);
    }

    public TSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
