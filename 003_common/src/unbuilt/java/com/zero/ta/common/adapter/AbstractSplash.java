/*
 * Splash listener base with empty hooks for the net request, click, skip and timer end;
 * getMediaConfig returns true unless overridden.
 */
package com.zero.ta.common.adapter;

import com.zero.ta.common.callback.Intercept;
import com.zero.ta.common.callback.TaListener;

public abstract class AbstractSplash extends TaListener {

    public void requestSplashFromNet() {

    }

    public boolean getMediaConfig() {
        return true;
    }

    public void onSplashClick(Intercept intercept) {

    }

    public void onSkipClick() {

    }

    public void onSkipTimeEnd() {

    }
}
