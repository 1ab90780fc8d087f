/*
 * Base callback class in which every method is an empty no-op, so subclasses override only the ad
 * events they need: start, load, show, click, close, error, timeout and video play.
 */
package com.zero.ta.common.listener;

import com.zero.ta.common.bean.AdBean2;
import com.zero.ta.common.constant.TaErrorCode;

public class AdEventListener {


    public void onAdStart() {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdShow() {
    }

    public void onError(TaErrorCode errorCode) {

    }

    public void onNativeVideoPlay(String videoUrl) {

    }

    public void onAdClicked() {

    }

    public void onAdClicked(AdBean2 data) {
    }

    public void onTimeOut() {

    }
}
