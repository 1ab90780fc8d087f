/*
 * Pairs an Open Measurement session with its event emitter so callers can finish the session
 * later; either field may be null.
 */
package com.zero.ta.common.omsdk;

import com.iab.omid.library.transsion.adsession.AdEvents;
import com.iab.omid.library.transsion.adsession.AdSession;

public class SessionHolder {
    public AdSession adSession;//omsdk session
    public AdEvents adEvents;//omsdk 自定义事件

    public SessionHolder(AdSession adSession, AdEvents adEvents) {
        this.adSession = adSession;
        this.adEvents = adEvents;
    }

    public SessionHolder() {
    }
}
