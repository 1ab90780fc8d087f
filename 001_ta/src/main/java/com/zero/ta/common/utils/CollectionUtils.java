/*
 * Reports whether a collection is non-null and holds at least one element.
 */
package com.zero.ta.common.utils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isNotEmpty(Collection<?> collection) {

        return (null != collection && collection.size() > 0);
    }
}
