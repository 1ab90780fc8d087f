package com.zero.adx.data.bean.response;

import java.util.List;

/**
 * The reply of the ad request (/hippo/sdk/ad/r): the request id and the placement's ads, none
 * when there is no fill.
 */
public class AdResponse {
    /**
     * Copied onto every ad of the reply.
     */
    public String rid;
    /**
     * Null or empty both end in NO_FILL.
     */
    public List<AdBean> ads;
}
