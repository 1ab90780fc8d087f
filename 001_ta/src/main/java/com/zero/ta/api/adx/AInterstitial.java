/*
 * Wraps an InterstitialAd without any view. The constructor builds the delegate only when
 * AdProviders returns a type other than -1 for this class. Every public method first calls
 * isApiMissing, so a missing delegate turns each call into a logged no-op, and isAdValid and
 * isLoaded return false.
 */
package com.zero.ta.api.adx;

import android.support.annotation.NonNull;

import com.zero.ta.interstitial.InterstitialAd;
import com.zero.ta.ad.util.AdProviders;
import com.zero.ta.api.listener.TaRequest;
import com.zero.ta.common.utils.LogConfig;

public class AInterstitial {
    /**
     * Stays null when no provider type exists, which makes every later call a no-op.
     */
    private InterstitialAd interstitialApi = null;

    public AInterstitial(String placementId) {
        if (AdProviders.getSupportType(getClass()) == -1) {
            LogConfig.logger.e("no api found");
            return;
        }
        interstitialApi = new InterstitialAd(AdProviders.getSupportType(getClass()), placementId);
    }

    public void setPlacementId(String placementId) {
        if (isApiMissing()) return;
        interstitialApi.setPlacementId(placementId);
    }

    public void setAdRequest(@NonNull TaRequest request) {
        if (isApiMissing()) return;
        interstitialApi.setAdRequest(request);
    }

    public boolean isAdValid() {
        if (isApiMissing()) return false;
        return interstitialApi.isAdValid();
    }

    public void loadAd() {
        if (isApiMissing()) return;
        interstitialApi.loadAd();
    }

    public void show() {
        if (isApiMissing()) return;
        interstitialApi.show();
    }

    /**
     * False both when the delegate is missing and when the delegate reports nothing loaded.
     */
    public boolean isLoaded() {
        if (isApiMissing()) return false;
        return interstitialApi.isLoaded();
    }

    public void destroy() {
        if (isApiMissing()) return;
        interstitialApi.destroy();
    }

    /**
     * Logs with the "InterstitialApi" tag, unlike the banner guard, which logs the message alone.
     */
    private boolean isApiMissing() {
        if (interstitialApi == null) {
            LogConfig.logger.e("InterstitialApi", "no api found");
            return true;
        }
        return false;
    }
}
