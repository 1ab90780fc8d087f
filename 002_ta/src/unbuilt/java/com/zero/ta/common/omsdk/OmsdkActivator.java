/*
 * Activates the Open Measurement SDK with the app context. Only if activation reports active does
 * it start loading the verification script through OmsdkScript.initScript; otherwise it logs a
 * warning.
 */
package com.zero.ta.common.omsdk;

import com.iab.omid.library.transsion.Omid;
import com.transsion.core.CoreUtil;
import com.zero.ta.common.util.Logger;

public class OmsdkActivator {

    public static void activate() {
        Omid.activate(CoreUtil.getContext());
        try {
            if (!Omid.isActive()) {
                Logger.mainLogger.w("OMSDK", "SDK failed to activate. Handle appropriately.");
            } else {
                OmsdkScript.initScript();
            }
        } catch (Throwable err) {
            Logger.mainLogger.e(err != null ? err.getLocalizedMessage() : "");
        }
    }

}
