/*
 * Holds the three viewability thresholds used by sessions and checkers. They come from the ad's
 * own data when present, otherwise from the mediation config.
 */
package com.zero.ta.common.impression;

import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.common.ad.data.AdData;

public class ViewabilityConfig {
    public float minVisiblePercent;
    public int minVisiblePx;
    public int minImpressionTime;

    public static ViewabilityConfig create(AdData adData,  MediationConfig config) {
        if(adData != null){
            return new ViewabilityConfig(adData.minImpressionTime(), adData.minVisiblePercent(), adData.minVisiblePx());
        }
        if (config != null){
            // The mediation config has no pixel threshold, so 0 is passed and only the percentage
            // can select a checker.
            return new ViewabilityConfig(config.impressionTime, config.visiblePxPercent, 0);
        }
        // With neither source, VisibilityChecker.create returns null for this and the tracker
        // never reports an impression.
        return null;
    }

    public ViewabilityConfig(int time, float minVisiblePercent, int minVisiblePx) {
        this.minImpressionTime = time;
        this.minVisiblePercent = minVisiblePercent;
        this.minVisiblePx = minVisiblePx;
    }
}
