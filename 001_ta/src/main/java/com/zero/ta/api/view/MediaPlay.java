/*
 * A plain ImageView that MediaView uses as its play icon.
 */
package com.zero.ta.api.view;

import android.content.Context;
import android.widget.ImageView;

public class MediaPlay extends ImageView {
    public MediaPlay(Context context) {
        super(context);
    }
}
