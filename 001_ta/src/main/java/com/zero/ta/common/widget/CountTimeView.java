package com.zero.ta.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zero.ta.sdk.R;

/**
 * The splash skip button: shows "Skip" and the seconds left, counts down from setStartTime once it
 * is attached to a window, and reports the start, the end of the time and a click to its listener.
 */
public class CountTimeView extends TextView {
    private static final String SKIP_TEXT = "Skip";

    private int startTime;   //unit of s.
    private CountDownTimer timer;
    private CountDownListener listener;

    public CountTimeView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextColor(getResources().getColor(R.color.ad_text_color));
        // A pill of the ad mark's colour; its radius is half the height SplashAd gives the view.
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.ad_icon_bg));
        background.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.ad_skip_view_height) / 2f);
        setBackground(background);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before a listener is set is ignored.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * Sets the seconds to count down from and shows them.
     */
    public void setStartTime(int startTime) {
        // Set this before the first attach, because the timer reads startTime only when it is
        // created there.
        this.startTime = startTime;
        showTime(startTime);
    }

    public void setCountDownTimerListener(CountDownListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The countdown starts on the first attach only; a later attach does not restart it.
        if (timer == null) {
            start();
        }
    }

    private void start() {
        // The 1000L makes the product a long, so a large startTime does not overflow an int. A
        // startTime of 0 gives a 0 ms timer.
        timer = new CountDownTimer(startTime * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so 4.2 s left shows 5 and the last second shows 1.
                showTime((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                showTime(0);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
        // onStart reaches the listener before timer.start() is called.
        if (listener != null) {
            listener.onStart();
        }
        timer.start();
    }

    /**
     * Stops the countdown; onFinish is not called afterwards.
     */
    public void cancel() {
        // Before the first attach there is no timer, and nothing is stopped.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void showTime(int seconds) {
        // For example, 5 seconds shows as "Skip 5".
        setText(SKIP_TEXT + " " + seconds);
    }

    public interface CountDownListener {
        void onStart();

        void onFinish();

        void onClick();
    }
}
