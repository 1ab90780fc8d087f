/*
 * A RelativeLayout base view that, when constructed, looks up a value for its runtime subclass and
 * creates a delegate from it. Each public setter and lifecycle call is then forwarded to that
 * delegate. If the lookup returns -1, no delegate exists, and every public method logs "no api
 * found" and returns without doing anything.
 */
package com.zero.ta.api.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zero.ta.a.d.a;
import com.zero.ta.common.callback.OnSkipListener;
import com.zero.ta.common.callback.TaRequest;
import com.zero.ta.common.util.AdLogUtil;

/**
 * EntireApi base api extends relative layout.
 */
public abstract class EntireApi extends RelativeLayout {
    /**
     * Stays null when the constructor's lookup returns -1; every public method checks it through
     * isApiMissing.
     */
    private a adApi = null;

    /**
     * Constructor for creating the view in code: it passes a null AttributeSet and hands the
     * placement id straight to the delegate.
     */
    public EntireApi(Context context, String placementId) {
        super(context, null);
        // getClass() is the concrete subclass (for example TEntire), so the result depends on
        // which subclass was instantiated.
        if (com.zero.ta.a.c.a.a(getClass()) != -1) {
            adApi = new a(context, this, com.zero.ta.a.c.a.a(getClass()), placementId);
            if (adApi == null) {
                throw new UnsupportedOperationException("not support ad type");
            }
        } else {
            AdLogUtil.LOG.e("no api found");
        }
    }

    public EntireApi(Context context, AttributeSet attrs) {
        // Chains with defStyleAttr 0, following the usual View constructor pattern.
        this(context, attrs, 0);
    }

    public EntireApi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (com.zero.ta.a.c.a.a(getClass()) != -1) {
            // Inflation provides no placement id, so an empty string is passed; setPlacementId can
            // supply one afterwards.
            adApi = new a(context, this, com.zero.ta.a.c.a.a(getClass()), "");
        } else {
            AdLogUtil.LOG.e("no api found");
        }
    }

    public void setPlacementId(String placementId) {
        if (isApiMissing()) {
            return;
        }
        adApi.setPlacementId(placementId);
    }

    public void setShowSecondsTime(int seconds) {
        if (isApiMissing()) {
            return;
        }
        adApi.setShowSecondsTime(seconds);
    }

    public void setAdSize(int width, int height) {
        if (isApiMissing()) {
            return;
        }
        adApi.setAdSize(width, height);
    }

    public void setSkipListener(OnSkipListener skipListener) {
        if (isApiMissing()) {
            return;
        }
        adApi.setSkipListener(skipListener);
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isApiMissing()) {
            return;
        }
        adApi.setAdRequest(request);
    }

    public void loadAd() {
        if (isApiMissing()) {
            return;
        }
        adApi.loadAd();
    }

    public void show() {
        if (isApiMissing()) {
            return;
        }
        adApi.show();
    }


    public void destroy() {
        if (isApiMissing()) {
            return;
        }
        adApi.destroy();
    }

    /**
     * Null guard shared by every forwarding method. It logs on each call while the delegate is
     * absent.
     */
    private boolean isApiMissing() {
        if (null == adApi) {
            AdLogUtil.LOG.e("no api found");
            return true;
        }
        return false;
    }
}
