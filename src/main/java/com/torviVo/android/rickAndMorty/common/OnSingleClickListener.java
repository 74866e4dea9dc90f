package com.torviVo.android.rickAndMorty.common;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a click on only when the previous one is a moment old, so a double tap acts once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL_MS = 600;
    /**
     * Starts one interval in the past so the first click always passes, even just after boot.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Measured from the last accepted click: with taps at 1000, 1400 and 1700 ms, the second
        // is dropped and the third passes.
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
