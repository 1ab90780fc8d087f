/*
 * Adds to AdPresenter a check whether given AdData can be shown and a way to get its HTML.
 */
package com.zero.ta.common.ad;

import com.zero.ta.common.ad.data.AdData;

public interface AdRenderer extends AdPresenter {
    boolean canShow(AdData data);
    String getRenderHtml(AdData data);
}
