/*
 * Drives the app from its launcher activity to MainActivity, then opens each of the four pages of
 * the floating menu, printing every screen's visible texts and saving a PNG of each page. launch
 * builds whatever activity an intent names, and the loop in start follows each activity the
 * current one starts. When the current activity shows the onboarding flipper instead, the loop
 * turns its pages. show is called after every launch and settle, and also reports a dialog that is
 * open. NATIVE graphics mode lets root.draw paint real pixels into the bitmap that screenshot
 * writes.
 */
package com.torviVo.android.rickAndMorty

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ViewFlipper
import androidx.appcompat.app.AppCompatActivity
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.AppDriver.visibleTexts
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (README): starts the API stand-in, launches the manifest's launcher activity
 * with the real Application, lets the splash take its course (a first run goes through
 * onboarding) and prints each screen it reaches. Surefire's default patterns leave it out of the
 * test run; `-Dtest=StartApp` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The intent comes from the manifest's launcher entry; the !! stops the run at once if the
        // package declares none.
        var activity = launch(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // Each pass handles one screen: either an activity the current one started, or one
        // onboarding page. The loop ends only when the current activity is MainActivity.
        while (activity !is MainActivity) {
            // peek only looks at the queued intent, so it is still there to be taken on the next
            // read.
            settle(15_000) {
                shadowOf(activity).peekNextStartedActivity() != null ||
                        activity.findViewById<View?>(R.id.onBoardingFragmentViewFlipper) != null
            }
            show(activity)
            // Reading nextStartedActivity removes the intent from the queue, so the same screen is
            // not launched twice.
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) {
                activity = launch(next)
                continue
            }
            // Onboarding: Next until the last page, then that page's button.
            val flipper = activity.findViewById<ViewFlipper>(R.id.onBoardingFragmentViewFlipper)
            // The index is kept so the settle below can tell that the page has flipped, or that
            // the last page's button started an activity instead.
            val page = flipper.displayedChild
            val button = flipper.getChildAt(page).findViewById<View>(R.id.onBoardingScreenButton)
            // A page whose own button is visible counts as the last one. Otherwise the shared Next
            // control advances the flipper.
            if (button.visibility == View.VISIBLE) button.performClick()
            else activity.findViewById<View>(R.id.onBoardingFragNextPage).performClick()
            settle { flipper.displayedChild != page || shadowOf(activity).peekNextStartedActivity() != null }
            AppDriver.passTime(700)
        }
        // The floating menu's pages, each as the user opens it.
        for (label in listOf("Wallpapers", "Episodes", "Characters", "Locations")) {
            activity.findViewById<View>(R.id.activity_main_rfab).performClick()
            AppDriver.passTime(700)
            AppDriver.clickText(activity.findViewById(R.id.activity_main_rfal), label)
            AppDriver.passTime(1_500)
            // Every page but Wallpapers waits for a count line starting with "Total". For
            // Wallpapers the condition is true at once.
            settle(20_000) { visibleTexts(activity).any { it.startsWith("Total") } || label == "Wallpapers" }
            show(activity)
            screenshot(activity, label)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): AppCompatActivity {
        // The class is loaded by name and cast unchecked. An intent without an explicit component
        // fails at the !!.
        val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before show reads them.
        return Robolectric.buildActivity(type, intent).setup().get().also { show(it) }
    }

    private fun show(activity: Activity) {
        println("== ${activity.localClassName}")
        visibleTexts(activity).forEach { println("   $it") }
        // The latest dialog may already be dismissed, hence the isShowing check. It is null when
        // no dialog was ever shown.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        if (dialog?.isShowing == true) println("== dialog: ${visibleTexts(dialog.window!!.decorView)}")
    }

    private fun screenshot(activity: Activity, name: String) {
        // Any failure is printed rather than thrown, so a missing screenshot does not end the run.
        // For example, createBitmap throws for a decor view of zero width or height.
        try {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the working directory. If target does not exist,
            // FileOutputStream throws and the catch reports it.
            val file = File("target/screen-$name.png")
            // PNG is lossless, so Android ignores the quality argument of 100.
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: ${file.absolutePath}")
        } catch (e: Throwable) {
            println("== no screenshot: $e")
        }
    }
}
