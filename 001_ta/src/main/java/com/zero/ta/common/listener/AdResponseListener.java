package com.zero.ta.common.listener;

import com.zero.ta.common.bean.AdBean2;

/**
 * shouldHandle lets the listener decline a response before onResult is called with it.
 */
public interface AdResponseListener {
    boolean shouldHandle(AdBean2 data);

    void onResult(AdBean2 data);
}
