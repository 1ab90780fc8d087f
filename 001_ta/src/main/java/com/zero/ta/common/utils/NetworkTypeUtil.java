package com.zero.ta.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

public class NetworkTypeUtil {
    /**
     * The type of the connected active network as ConnectivityManager numbers it (TYPE_MOBILE 0,
     * TYPE_WIFI 1, ...), or -1 when there is none.
     */
    @SuppressWarnings("deprecation")
    public static int getNetType() {
        ConnectivityManager manager =
                (ConnectivityManager) CoreUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may give null. A missing manager, like a network that is not connected,
        // is reported as -1.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
