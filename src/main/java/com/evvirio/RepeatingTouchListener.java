/*
 * Turns a press-and-hold into repeated clicks. On ACTION_DOWN it clicks once at once, then
 * schedules a self-reposting runnable that clicks again after initialDelay and every
 * repeatInterval after that. ACTION_UP or ACTION_CANCEL removes the runnable and clears the
 * pressed view. For example, with a delay of 400 and an interval of 100, clicks fire at 0, 400,
 * 500 and 600 ms while held.
 */
package com.evvirio;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Repeatedly fires a click listener while a view is held down.
 */
public class RepeatingTouchListener implements View.OnTouchListener {

    /**
     * A Handler built with no arguments is tied to the Looper of the thread that creates the
     * listener, so the repeats run on that thread.
     */
    private Handler handler = new Handler();
    private int initialDelay;
    private final int repeatInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before clicking, which keeps the chain going until
            // onTouch removes it.
            handler.postDelayed(this, repeatInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatingTouchListener(int initialDelay, int repeatInterval, View.OnClickListener clickListener) {
        if (clickListener == null)
            throw new IllegalArgumentException("null runnable");
        // Zero is allowed for either value; a zero interval reposts with no delay.
        if (initialDelay < 0 || repeatInterval < 0)
            throw new IllegalArgumentException("negative interval");

        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean starting=false;

        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing any pending runnable first stops a second down event from starting a
                // parallel repeat chain.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, initialDelay);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);

                starting = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeatRunnable);
                // The view saved on down is cleared here, so clicks stop referring to it once the
                // touch ends.
                touchedView.setPressed(false);
                touchedView = null;
                starting = true;
                break;
        }
        // Returns true only for down, up and cancel. Move events and other actions return false.
        return starting;
    }

}
