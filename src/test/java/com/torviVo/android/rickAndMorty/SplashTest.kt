/*
 * Runs SplashActivity under Robolectric to check the splash, onboarding on the first run, and the
 * start of the main activity. The settings field reads the same "User" preferences the app uses,
 * so calling setFirstTimeInApp before launch selects the later-run path. The splash's steps are
 * scheduled, so tests move time on with passTime or settle and then check which activity was
 * started. Further tests check that a recreated splash starts main only once and that back cancels
 * what is still pending.
 */
package com.torviVo.android.rickAndMorty

import android.content.Context
import android.view.View
import android.widget.ViewFlipper
import com.torviVo.android.rickAndMorty.AppDriver.clickText
import com.torviVo.android.rickAndMorty.AppDriver.findText
import com.torviVo.android.rickAndMorty.AppDriver.passTime
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.AppDriver.visibleTexts
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.splash.SplashActivity
import com.torviVo.android.rickAndMorty.local_db.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: the splash, and onboarding on the first run. */
class SplashTest : AppTest() {
    private val settings = AppSettings(
        RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE)
    )

    /**
     * setup takes the activity through create, start and resume.
     */
    private fun launchSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun firstRunGoesThroughOnboardingToMain() {
        val splash = launchSplash()
        assertTrue(visibleTexts(splash).contains("Wubba Lubba Dub Dub"))
        // Onboarding appears only after the splash, so the wait allows up to 15 seconds.
        settle(15_000) { findText(splash.window.decorView, "Welcome") != null }
        val flipper = splash.findViewById<ViewFlipper>(R.id.onBoardingFragmentViewFlipper)
        val root = splash.window.decorView

        clickText(root, "Next")
        passTime(700)
        // Next moves the flipper from page 0 to page 1, and Previous moves it back.
        assertEquals(1, flipper.displayedChild)
        clickText(root, "Previous")
        passTime(700)
        assertEquals(0, flipper.displayedChild)
        clickText(root, "Next")
        passTime(700)
        clickText(root, "Next")
        passTime(700)
        assertEquals(2, flipper.displayedChild)
        // On the third and last page the next and previous controls are hidden, leaving "Let's
        // go".
        assertEquals(View.GONE, splash.findViewById<View>(R.id.onBoardingFragControlsLayout).visibility)

        clickText(root, "Let's go")
        settle { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // Finishing onboarding clears the first-run flag.
        assertFalse(settings.firstTimeInApp)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterRunOpensMainAfterTheDelay() {
        settings.setFirstTimeInApp()
        val splash = launchSplash()
        passTime(2_000)
        // Nothing has started after 2 seconds, so the delay is longer than that.
        assertNull(shadowOf(splash).peekNextStartedActivity())
        settle { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // On a later run onboarding is never shown.
        assertNull(findText(splash.window.decorView, "Welcome"))
    }

    @Test
    fun aSplashMadeAgainOpensMainOnce() {
        settings.setFirstTimeInApp()
        // The controller is kept so the activity can be recreated.
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        passTime(1_000)
        // A configuration change: the splash is destroyed and made again, its steps still pending.
        controller.recreate()
        passTime(6_000)
        // Every start on the application is drained, so a second start from either instance would
        // show up in the list.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
    }

    @Test
    fun backCancelsThePendingSteps() {
        val splash = launchSplash()
        passTime(1_000)
        // Back is pressed after 1 second, while the steps are still pending.
        splash.onBackPressed()
        passTime(10_000)
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // After 10 more seconds nothing has started and onboarding never appeared.
        assertNull(findText(splash.window.decorView, "Welcome"))
    }
}
