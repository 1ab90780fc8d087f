/*
 * An ImageView subtype with no behavior of its own. NativeApi returns it from getAdChoicesView,
 * and each constructor only passes its arguments to the matching ImageView constructor.
 */
package com.zero.ta.api.adx;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AAdChoicesView extends ImageView {
    public AAdChoicesView(Context context) {
        super(context);
    }

    public AAdChoicesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AAdChoicesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
