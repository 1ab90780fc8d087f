package com.zero.adx.web.video;

import android.net.Uri;

import com.zero.adx.data.bean.response.AdBean;
import com.zero.adx.data.bean.response.NativeBean;

/**
 * The query of the video page (AdxConfig.getVideoBaseUrl): the video to play, the ad choice link
 * and the background colour.
 */
public class VideoPageParams {

    public static String build(AdBean adInfo, String adChoiceUrl, String backgroundColor) {
        // The ad must have a video; a null getVideo throws a NullPointerException here.
        return "?video=" + encode(((NativeBean.Video) adInfo.getVideo()).url)
                + "&adchoice=" + encode(adChoiceUrl)
                + "&bg=" + encode(backgroundColor);
    }

    private static String encode(String value) {
        // Null becomes an empty value, so "&bg=" stays in the query. Uri.encode escapes "&" and
        // "=", so a value cannot break the query.
        return value == null ? "" : Uri.encode(value);
    }
}
