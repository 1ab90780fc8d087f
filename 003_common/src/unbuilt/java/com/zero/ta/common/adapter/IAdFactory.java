/*
 * Creates one ad object per format, each bound to a Context, a placement id and, for view-based
 * formats, a parent ViewGroup, plus the shared data and reporting interfaces.
 */
package com.zero.ta.common.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.zero.ta.common.adapter.data.IAthenaInterface;
import com.zero.ta.common.adapter.data.IDataInterface;

public interface IAdFactory {

    AbstractSplash getAbstractSplash(Context context,
                                     ViewGroup parentView,
                                     String adTagId);

    ISplash getSplash(Context context,
                      ViewGroup parentView,
                      String adTagId);

    IBanner getBanner(Context context,
                      ViewGroup parentView,
                      String adTagId);

    /**
     * adCount tells the native object how many ads to request for this tag id.
     */
    INative getNative(Context context,
                      String tagId,
                      int adCount);

    IInterstitial getInterstitial(Context context,
                                  String adTagId);

    /**
     * Entire ads also take a width and height at creation.
     */
    IEntire getEntire(Context context,
                      ViewGroup parentView,
                      String adTagId,
                      final int width, final int height);

    IDataInterface getDataInterface();

    IAthenaInterface getAthenaInterface();
}
