package com.zero.ta.api.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zero.ta.api.info.AdInfo;

/**
 * Container of a native ad's views. When it is the root passed to ANative.registerViews, or a
 * view inside that root, it is given the registered ad through setupViews.
 */
public class HippoNativeView extends FrameLayout {

    /**
     * Only stored here; nothing in this class reads it.
     */
    private AdInfo adInfo;

    public HippoNativeView(@NonNull Context context) {
        // Both short constructors chain to the three-argument one, so views made in code and
        // inflated views set up alike.
        this(context, null);
    }

    public HippoNativeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HippoNativeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the ad registered with this view; the views inside are the app's own and are left as
     * they are.
     */
    public void setupViews(AdInfo adInfo) {
        // Replaces any ad set before; null clears it.
        this.adInfo = adInfo;
    }
}
