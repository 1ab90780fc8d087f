/*
 * Holds one shared constant for the SDK code.
 */
package com.zero.ta.sdk;

public final class SdkConstants {

    /**
     * A boxed Integer is not a compile-time constant, so callers read it at run time.
     */
    public static final Integer platformKind = 1;

}
