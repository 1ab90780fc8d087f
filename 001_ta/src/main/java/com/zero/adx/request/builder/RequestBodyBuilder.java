package com.zero.adx.request.builder;

import com.google.gson.JsonObject;
import com.transsion.core.CoreUtil;
import com.zero.ta.api.config.HippoAd;

/**
 * Builds the JSON bodies that the SDK posts to the ad server.
 */
public class RequestBodyBuilder {

    /**
     * The config request carries only the app's fields.
     */
    public static String buildConfigBody() {
        return buildBody().toString();
    }

    /**
     * The ad request of a placement: the app's fields and "placementId".
     */
    public static String buildAdBody(String placementId) {
        JsonObject body = buildBody();
        // A null placement id becomes a JSON null; loadAds never sends an empty one.
        body.addProperty("placementId", placementId);
        return body.toString();
    }

    /**
     * A new object per call, so bodies never share fields.
     */
    private static JsonObject buildBody() {
        JsonObject body = new JsonObject();
        body.addProperty("appId", HippoAd.getAppId());
        body.addProperty("token", HippoAd.getAppToken());
        body.addProperty("pkg", CoreUtil.getContext().getPackageName());
        return body;
    }
}
