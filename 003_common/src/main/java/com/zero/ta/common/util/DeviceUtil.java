/*
 * Static helpers that read device and locale facts: carrier codes cut from the IMSI, a hashed
 * device identifier, locale strings and the Wi-Fi MAC address. Values come from DeviceInfo,
 * NetUtil, Build fields and CoreUtil's application context. Nothing is cached, so each call reads
 * again. Missing or short data gives an empty string in the MCC, MNC and M-and-later MAC paths.
 */
package com.zero.ta.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.EncoderUtil;
import com.transsion.core.utils.NetUtil;
import com.zero.ta.common.utils.LogConfig;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    public static String getMCC(){
        String imsi = DeviceInfo.getIMSI();
        LogConfig.logger.d("imsi is " + imsi);
        String mcc = "";
        // The MCC is the first three characters of the IMSI; a shorter or empty IMSI gives an
        // empty string.
        if(!TextUtils.isEmpty(imsi) && imsi.length() >= 3) {
            mcc = imsi.substring(0, 3);
            LogConfig.logger.d("mcc is " + mcc);
        }
        return mcc;
    }

    public static String getMNC(){
        String imsi = DeviceInfo.getIMSI();
        LogConfig.logger.d("imsi is " + imsi);
        String mnc = "";
        if(!TextUtils.isEmpty(imsi) && imsi.length() >= 5) {
            // The MNC is the two digits after those three, so it needs at least five characters.
            mnc = imsi.substring(3, 5);
            LogConfig.logger.d("mnc is " + mnc);
        }
        return mnc;
    }

    public static String getCarrier(){
        return DeviceInfo.getIMSI();
    }

    public static String getUniqueID(){
       // Joins the Build digest with the Bluetooth MAC, WLAN MAC, IMEI and Android ID and encodes
       // the joined text with MD5, so the id changes if any of these reads change.
       String signature = getBuildSignature() + DeviceInfo.getBTMAC() + NetUtil.getWLANMAC() +
                DeviceInfo.getIMEI() + DeviceInfo.getAndroidID();
        return EncoderUtil.EncoderByAlgorithm(signature, "MD5");
    }

    private static String getBuildSignature(){
        // Starts with 35 and adds the last decimal digit of the length of each of thirteen Build
        // strings, giving 15 characters; for example, a MODEL of length 12 adds 2.
        return "35" + Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                Build.ID.length()%10 + Build.MANUFACTURER.length()%10+
                Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                Build.TAGS.length()%10 + Build.TYPE.length()%10 + Build.USER.length()%10;
    }

    public static String getLocale() {
        // Reads the JVM default locale, for example en-US; getLocaleString reads the
        // configuration's locale instead.
        return Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
    }

    public static String getLocaleString() {
        Context context = CoreUtil.getContext();
        // An empty string is returned when the resources or their configuration are unavailable.
        if (context.getResources() == null || context.getResources().getConfiguration() == null) {
            return "";
        }
        Locale sysLocale = context.getResources().getConfiguration().locale;

        StringBuilder builder = new StringBuilder("");

        // Seven fields are joined by bars in a fixed order, for example US|en|United
        // States|English|English (United States)|USA|eng.
        builder.append(sysLocale.getCountry()).append("|");
        builder.append(sysLocale.getLanguage()).append("|");
        builder.append(sysLocale.getDisplayCountry()).append("|");
        builder.append(sysLocale.getDisplayLanguage()).append("|");
        builder.append(sysLocale.getDisplayName()).append("|");
        builder.append(sysLocale.getISO3Country()).append("|");
        builder.append(sysLocale.getISO3Language());

        return builder.toString();
    }

    public static String getLocalMacAddress() {
        String macSerial = "";
        // From Android M on, the MAC is read from the wlan0 interface instead of from WifiManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            macSerial = getWlan0MacAddress();
            LogConfig.logger.d("get mac from M+");
        } else {
            WifiManager wifiManager = (WifiManager) CoreUtil.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    macSerial = wifiInfo.getMacAddress();
                }
            }
            LogConfig.logger.d("normal get mac");
        }
        LogConfig.logger.d("mac is " + macSerial);
        return macSerial;
    }

    private static String getWlan0MacAddress(){
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only an interface named wlan0, in any case, is examined; if there is none, the
                // loop ends and an empty string is returned.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac==null){
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon, and the trailing
                    // colon is then removed, giving a form such as AA:BB:CC:DD:EE:FF.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length()>0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            // Any error is logged, and control falls through to the empty-string return.
            LogConfig.logger.d("get mac is error: " + e.getMessage());
        }
        return "";
    }
}
