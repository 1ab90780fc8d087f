/*
 * No-op gesture callbacks that the touch detector hands to GestureDetector.
 */
package com.zero.ta.common.widget;

import android.view.GestureDetector;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

}
