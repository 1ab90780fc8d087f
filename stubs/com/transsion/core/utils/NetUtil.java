// Stand-in for the maker's com.transsion core library: NetUtil, written from its callers in this
// project. checkNetworkState gates every ad load, so it does a real connectivity check.
package com.transsion.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.transsion.core.CoreUtil;

public class NetUtil {

    /**
     * True when the active network is connected; false without one or before CoreUtil.init.
     */
    @SuppressWarnings("deprecation")
    public static boolean checkNetworkState() {
        Context context = CoreUtil.getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Apps without special permissions cannot read the WLAN MAC address, so this is empty.
     */
    public static String getWLANMAC() {
        return "";
    }
}
