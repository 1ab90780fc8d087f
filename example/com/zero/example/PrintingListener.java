/*
 * Records every SDK callback as a readable string, both printing it and appending it to callbacks,
 * and appends each native ad it receives to ads. The example runs poll these lists from wait
 * conditions.
 */
package com.zero.example;

import com.zero.ta.api.info.AdInfo;
import com.zero.ta.api.listener.AdListener;
import com.zero.ta.common.constant.TaErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * The example app's ad listener: prints each callback and keeps it in callbacks, and keeps the
 * native ads it is given in ads.
 */
class PrintingListener extends AdListener {
    /**
     * The entries are exact strings such as "onAdClicked" or "onMediaDownloaded <title>", and the
     * wait conditions compare against them literally.
     */
    final List<String> callbacks = new ArrayList<>();
    final List<AdInfo> ads = new ArrayList<>();

    void print(String callback) {
        System.out.println("listener: " + callback);
        callbacks.add(callback);
    }

    @Override
    public void onAdLoaded() {
        print("onAdLoaded");
    }

    /**
     * Called once per native ad; ads keeps them in arrival order, so ads.get(0) is the first one
     * delivered.
     */
    @Override
    public void onAdLoaded(AdInfo ad) {
        print("onAdLoaded " + ad.getTitle());
        ads.add(ad);
    }

    @Override
    public void onAdShow() {
        print("onAdShow");
    }

    @Override
    public void onAdClicked() {
        print("onAdClicked");
    }

    @Override
    public void onAdClosed() {
        print("onAdClosed");
    }

    @Override
    public void onNativeVideoPlay(String msg) {
        print("onNativeVideoPlay " + msg);
    }

    @Override
    public void onMediaDownloaded(AdInfo ad) {
        print("onMediaDownloaded " + ad.getTitle());
    }

    @Override
    public void onTimeOut() {
        print("onTimeOut");
    }

    @Override
    public void onError(TaErrorCode errorCode) {
        print("onError " + errorCode);
    }
}
