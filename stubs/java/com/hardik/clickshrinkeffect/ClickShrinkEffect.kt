/* Stand-in for the click-shrink-effect library (not served here). */
@file:JvmName("ClickShrinkEffectKt")

package com.hardik.clickshrinkeffect

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * The view shrinks a little while pressed; the touch is not consumed, so clicks still arrive.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.applyClickShrink() {
    setOnTouchListener { view, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> view.animate().scaleX(0.93f).scaleY(0.93f).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }
        false
    }
}
