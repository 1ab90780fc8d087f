/*
 * Ad-load callback extending TaListener, carrying three public flags that start null or false, and
 * two empty hooks that subclasses override to receive ad lists.
 */
package com.zero.ta.common.callback;

import com.zero.ta.common.adapter.data.IAdBean;

import java.util.List;

/**
 * 广告加载回调
 */

public abstract class InternalAdListener extends TaListener {

    public Intercept intercept;

    public boolean showByApk;

    public boolean checkPkg;


    public InternalAdListener() {
        intercept = null;
        showByApk = false;
        checkPkg = false;
    }

    /**
     * Does nothing unless overridden.
     */
    public void onAdResponse(List<IAdBean> adList) {

    }

    public void onSplashCacheGet(List<IAdBean> adList) {

    }

}
