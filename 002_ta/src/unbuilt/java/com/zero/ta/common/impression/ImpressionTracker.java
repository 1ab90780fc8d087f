/*
 * Adds up how long a session's view has stayed shown across repeated polls, and reports once that
 * total reaches the configured minimum impression time. Each checkImpression call asks the checker
 * built from the session's config for the current state. The time since the previous poll is added
 * only when both polls saw the view shown.
 */
package com.zero.ta.common.impression;

import android.os.SystemClock;

public class ImpressionTracker {
    private VisibilityChecker checker = null;
    private MeasureSession session;

    /**
     * 统计开始时间
     */
    private long lastTickTime;

    /**
     * 累计统计时间
     */
    private long accumulatedTime;

    protected ImpressionTracker(MeasureSession session) {
        this.session = session;
        this.checker = VisibilityChecker.create(session.config);
    }

    /**
     * Always false when the config selected no checker, since the checker is never reassigned.
     * Example: shown polls at 1000, 1200 and 1400 ms add 200 + 200 = 400 ms.
     */
    protected boolean checkImpression(){
        if (checker == null){
            return false;
        }
        int visibility = checker.computeState(session.config, session.getView(), session.getMediaView());
        if (visibility == VisibilityChecker.IS_SHOWN) {
            // Zero marks the first shown poll, or the first after a hidden one; that poll only
            // sets the base time.
            if (lastTickTime > 0) {
                //如果没在窗口内，不会统计时间
                accumulatedTime += (SystemClock.uptimeMillis() - lastTickTime);
            }
            lastTickTime = SystemClock.uptimeMillis();
            return isImpressionTimeReached();
        } else {
            // The base time is cleared while hidden so that time spent hidden is never counted.
            lastTickTime = 0;
        }

        return false;

    }

    private boolean isImpressionTimeReached() {
        return session.config != null && accumulatedTime >= session.config.minImpressionTime;
    }
}
