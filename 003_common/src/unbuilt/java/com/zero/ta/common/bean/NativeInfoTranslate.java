/*
 * Finds the ad bean in a list whose id and rid equal a TaNativeInfo's sequence id and rid, and
 * copies that info's image mime onto it as its media type.
 */
package com.zero.ta.common.bean;

import com.zero.ta.common.adapter.data.IAdBean;

import java.util.List;

/**
 * Maps a TaNativeInfo back to the IAdBean it was built from.
 */
public class NativeInfoTranslate {

    public static IAdBean getAdBean(TaNativeInfo taNativeInfo, List<IAdBean> adxItemList) {
        if (taNativeInfo != null) {
            String sequenceId = taNativeInfo.getSequenceId();
            String rid = taNativeInfo.rid;
            // Both keys are needed for a match, so a missing one gives null at once.
            if (sequenceId == null || rid == null) {
                return null;
            }
            if (adxItemList != null && !adxItemList.isEmpty()) {
                for (IAdBean tempItem : adxItemList) {
                    if (tempItem != null) {
                        // The first match wins; null entries are skipped, and a null or empty list
                        // gives null.
                        if (sequenceId.equals(tempItem.id()) && rid.equals(tempItem.rid())) {
                            tempItem.setMediaType(taNativeInfo.getImage().mime);
                            return tempItem;
                        }
                    }
                }
            }
        }
        return null;
    }


}
