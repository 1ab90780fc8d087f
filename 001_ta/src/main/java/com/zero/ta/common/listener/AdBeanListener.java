/*
 * Adds no-op hooks for receiving one ad bean or a list of them, so subclasses override only what
 * they need.
 */
package com.zero.ta.common.listener;

import com.zero.ta.common.bean.AdBean2;

import java.util.List;

public abstract class AdBeanListener extends AdEventListener {

    public void onBeanReceived(AdBean2 data) {
    }

    public void onBeansReceived(List<AdBean2> data) {
    }

}
