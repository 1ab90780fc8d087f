/*
 * Decides whether impression measurement should run for an ad, using the same thresholds as
 * ViewabilityConfig.create and the same preference for ad data over the mediation config.
 * Measurement is on only when the minimum time is positive and at least one visibility threshold
 * is positive.
 */
package com.zero.ta.common.impression;

import com.zero.ta.api.config.MediationConfig;
import com.zero.ta.common.ad.data.AdData;
import com.zero.ta.common.log.Logger;

public class MeasureSwitch {
    public static boolean isEnabled(AdData adData,  MediationConfig config){
        if(adData != null){
            return checkThresholds(adData.minImpressionTime(), adData.minVisiblePercent(), adData.minVisiblePx());
        }
        if (config != null){
            // The mediation config gives no pixel threshold, so its visiblePxPercent alone must be
            // positive.
            return checkThresholds(config.impressionTime, config.visiblePxPercent, 0);
        }
        return false;
    }

    public static boolean checkThresholds(int minImpressionTime, float minVisiblePercent, int minVisiblePx) {
        if (minImpressionTime <= 0) {//曝光时间必须大于0
            Logger.LOG.d("-------------------measure switch is closed-----------------------");
            return false;
        }

        // Example: time 1000 with percent 0 and px 0 is off; percent 50 or px 1 turns it on.
        if (minVisiblePercent <= 0 && minVisiblePx <= 0) { //not have visible
            Logger.LOG.d("-------------------measure switch is closed----------------");
                    return false;
        }
        Logger.LOG.d("--------------measure switch is opened--------------------");
        return true;
    }
}
