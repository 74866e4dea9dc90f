/*
 * Tracks one touch gesture from down to up or cancel: the down point is kept, moves past the touch
 * slop turn into a swipe that drags and fades the view, and the release chooses between sliding
 * out and sliding back. The callbacks are asked on the down and again before dismissing.
 */
package com.torviVo.android.rickAndMorty.common;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Moves the given view with a horizontal swipe; past a third of its width it slides out and
 * calls onDismiss, otherwise it slides back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /**
     * canDismiss is asked on each down, where its answer is what onTouch returns, and again on
     * release before any dismiss.
     */
    public interface DismissCallbacks {
        boolean canDismiss(Object token);

        void onDismiss(View view, Object token);
    }

    private static final long ANIMATION_MS = 200;

    private final View view;
    private final Object token;
    private final DismissCallbacks callbacks;
    private float downX;
    private boolean swiping;

    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
        this.view = view;
        this.token = token;
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A null view falls back to the view this listener is attached to.
        View target = view != null ? view : v;
        // Worked out before the switch, so on a down it uses the previous start, but that case
        // overwrites downX and never reads deltaX.
        float deltaX = event.getRawX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swiping = false;
                return callbacks.canDismiss(token);
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop stay taps; once past it the gesture stays a swipe
                // until up or cancel.
                if (Math.abs(deltaX) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    swiping = true;
                }
                if (swiping) {
                    target.setTranslationX(deltaX);
                    // Alpha falls linearly with distance: a drag of half the width gives 0.5, a
                    // full width gives 0.
                    target.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / target.getWidth()));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                // Example: on a 300 px wide view, a release 120 px from the start slides out,
                // while one at 90 px slides back.
                if (swiping && Math.abs(deltaX) > target.getWidth() / 3f && callbacks.canDismiss(token)) {
                    // Slides a full width in the swipe's direction; onDismiss runs only when the
                    // animation ends.
                    target.animate().translationX(Math.signum(deltaX) * target.getWidth()).alpha(0f)
                            .setDuration(ANIMATION_MS)
                            .withEndAction(() -> callbacks.onDismiss(target, token));
                } else {
                    target.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_MS);
                }
                boolean wasSwiping = swiping;
                swiping = false;
                // Reports the up as consumed only when it ended a swipe.
                return wasSwiping;
            case MotionEvent.ACTION_CANCEL:
                target.animate().translationX(0f).alpha(1f).setDuration(ANIMATION_MS);
                swiping = false;
                return false;
            default:
                return false;
        }
    }
}
