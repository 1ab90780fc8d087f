/*
 * A concrete view that adds no behaviour of its own; its class is the value EntireApi's
 * constructors look up to decide which delegate to create.
 */
package com.zero.ta.api.tan;

import android.content.Context;
import android.util.AttributeSet;

import com.zero.ta.api.base.EntireApi;

public class TEntire extends EntireApi{
    public TEntire(Context context, String placementId) {
        super(context, placementId);
    }

    public TEntire(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TEntire(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
