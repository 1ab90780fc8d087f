/*
 * Copies the non-null beans into a new list, each used directly as an AdInfo; a null input list
 * gives an empty list, never null.
 */
package com.zero.ta.ad.util;

import com.zero.ta.api.info.AdInfo;
import com.zero.ta.common.bean.AdBean2;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 广告列表相关操作。
 */

public class AdListUtils {

    public static List<AdInfo> toAdInfoList(List<AdBean2> fromList) {
        List<AdInfo> toList = new ArrayList<>();
        if (fromList != null) {
            for (AdBean2 bean : fromList) {
                if (bean != null) {
                    toList.add(bean);
                }
            }
        }
        return toList;
    }

}
