/*
 * Maps a platform id to its ad factory and callback; only id 2 is handled, and its factory comes
 * from AdxService.
 */
package com.zero.ta.ad.util;

import com.zero.adx.ad.service.AdxService;
import com.zero.ta.common.ad.AdCallback;
import com.zero.ta.common.ad.AdFactory;

public class AdProviders {


       private static Class adClass = null;
       private static Class adxClass = null;

       private static String adName = null;
       private static String adxName = null;

       public static int getSupportType(Class clazz){
              // Returns 2 for any class passed, including null.
              return 2;
       }

       public static AdFactory getAdProvider(int platformId) {
              AdFactory factory = null;
              if (platformId == 2) {
                     factory = AdxService.getAdProvider();
              }
              return factory;
       }


       public static AdCallback getAdCallback(int platformId) {
              // For any id other than 2, getAdProvider returns null and this call throws a
              // NullPointerException.
              return getAdProvider(platformId).getAdCallback();
       }
}
