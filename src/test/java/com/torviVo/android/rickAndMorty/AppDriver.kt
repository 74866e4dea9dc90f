package com.torviVo.android.rickAndMorty

import android.app.Activity
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Drives the app under Robolectric as a user's device would: lets the main looper and the app's
 * background work (HTTP calls, Firestore tasks) run until what is awaited shows.
 */
object AppDriver {

    /** Runs the main looper, with its clock, until [done] holds; fails after [timeoutMs]. */
    fun settle(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("The app did not get there in time")
            Thread.sleep(10)
        }
    }

    /** Lets the clock run for [ms] on the main looper. */
    fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The texts a user sees on screen under [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    fun visibleTexts(activity: Activity) = visibleTexts(activity.window.decorView)
}
