/*
 * Ad event callback base whose methods are all empty, so a subclass overrides only the events it
 * handles.
 */
package com.zero.ta.common.callback;

import com.zero.ta.common.bean.TaNativeInfo;
import com.zero.ta.common.constant.TaErrorCode;

import java.util.List;

public abstract class TaListener {

    /**
     * 广告开始请求广告数据
     */
    public void onAdStart() {
    }

    /**
     * 广告加载完成
     */
    public void onAdLoaded() {
    }

    /**
     * Overloads below carry one native ad or a list of them.
     */
    public void onAdLoaded(TaNativeInfo adNativeInfo) {

    }

    public void onAdLoaded(List<TaNativeInfo> taNativeInfoList) {

    }

    public void onAdClosed() {

    }

    public void onAdShow() {

    }

    public void onError(TaErrorCode error) {

    }

    public void onAdClicked() {

    }

    /**
     * Native-ad click variant that identifies which ad was clicked.
     */
    public void onAdClicked(TaNativeInfo adNativeInfo) {

    }

    public void onTimeOut() {

    }
}
