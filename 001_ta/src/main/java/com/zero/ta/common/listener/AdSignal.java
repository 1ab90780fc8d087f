/*
 * Empty marker interface with no methods; NativeAdListener keeps one in its signal field.
 */
package com.zero.ta.common.listener;

public interface AdSignal {

}
