package com.zero.ta.common.listener;

import com.zero.ta.common.bean.AdBean2;

/**
 * isAdValid tells whether the ad bean may still be used; onAdDestroyed hears that the app is
 * done with it.
 */
public interface AdResponseListener {
    boolean isAdValid(AdBean2 data);

    void onAdDestroyed(AdBean2 data);
}
