/*
 * Concrete native ad loader whose class is NativeApi's ApiLookup key; its constructors pass their
 * arguments through unchanged.
 */
package com.zero.ta.api.tan;

import android.content.Context;

import com.zero.ta.api.base.NativeApi;

public class TNative extends NativeApi {
    public TNative(Context context, String placementId) {
        super(context, placementId);
    }

    public TNative(Context context, String placementId, int adCount) {
        super(context, placementId, adCount);
    }
}
