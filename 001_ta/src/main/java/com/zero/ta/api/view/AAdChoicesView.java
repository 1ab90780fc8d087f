/*
 * An ImageView that adds no behaviour; its three constructors pass straight to ImageView, so it
 * can be created in code or inflated from an XML layout.
 */
package com.zero.ta.api.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Simple view for displaying the AdChoices icon.
 */
public class AAdChoicesView extends ImageView {
    public AAdChoicesView(Context context){
        super(context);
    }
    public AAdChoicesView(Context context, @Nullable AttributeSet attrs) {
        super(context,attrs);
    }

    public AAdChoicesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
