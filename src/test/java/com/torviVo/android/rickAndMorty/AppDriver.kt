package com.torviVo.android.rickAndMorty

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.Gravity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torviVo.android.rickAndMorty.custom_views.HeaderView
import com.torviVo.android.rickAndMorty.features.MainActivity
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStubServer
import java.time.Duration

/**
 * A test of the app as it runs: the Application's Koin start, with the API stand-in serving.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A new server for each test, as JUnit builds a new instance per test.
     */
    protected val server: ApiStubServer = ApiStubServer.start()

    @After
    fun stopApp() {
        server.stop()
        // Koin starts once per process, so it is stopped for the next test's Application to start
        // it again.
        stopKoin()
    }
}

/**
 * Drives the app under Robolectric as a user's device would: lets the main looper and the app's
 * background work (HTTP calls, Firestore tasks) run until what is awaited shows.
 */
object AppDriver {

    /** Runs the main looper, with its clock, until [done] holds; fails after [timeoutMs]. */
    fun settle(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // A wall-clock deadline, since the looper's clock jumps ahead and cannot bound the wait.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Advancing the looper's clock runs delayed posts as well as pending ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("The app did not get there in time")
            // Gives background threads real time to deliver their results.
            Thread.sleep(10)
        }
    }

    /** Lets the clock run for [ms] on the main looper. */
    fun passTime(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The texts a user sees under [root], in layout order: shown, and on screen unless [anywhere]. */
    fun visibleTexts(root: View, anywhere: Boolean = false): List<String> {
        val texts = ArrayList<String>()
        fun walk(view: View) {
            // Views scrolled or clipped off screen have no global visible rect; dialog views may
            // need anywhere.
            if (!view.isShown || !(anywhere || view.getGlobalVisibleRect(Rect()))) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    fun visibleTexts(activity: Activity) = visibleTexts(activity.window.decorView)

    /** MainActivity with its four pages created. */
    fun launchMain(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fourth page's fragment carries the tag "f3".
        settle { activity.supportFragmentManager.findFragmentByTag("MAIN_FRAGMENT_TAG")?.childFragmentManager?.findFragmentByTag("f3") != null }
        return activity
    }

    /** Opens a page from the floating menu, as the user does. */
    fun openPage(activity: MainActivity, label: String) {
        activity.findViewById<View>(R.id.activity_main_rfab).performClick()
        clickText(activity.findViewById(R.id.activity_main_rfal), label)
        // Lets the delayed work after the taps run.
        passTime(700)
    }

    /** Scrolls [list] until a row with [text] is laid out, as the user would. */
    fun scrollToText(list: RecyclerView, text: String) {
        var position = 0
        settle {
            // One position further on each pass, capped at the last row.
            list.scrollToPosition(minOf(position++, list.adapter!!.itemCount - 1))
            findText(list, text) != null
        }
    }

    /** The texts of view [id] in the rows of [list], scrolled through as the user would. */
    fun rowTexts(list: RecyclerView, id: Int): Set<String> {
        val texts = HashSet<String>()
        for (position in 0 until list.adapter!!.itemCount) {
            // Each position is laid out in turn so every row gets bound; the set drops rows seen
            // twice.
            list.scrollToPosition(position)
            passTime(100)
            (0 until list.childCount).mapNotNullTo(texts) { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
        }
        return texts
    }

    fun findText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps the text: the click goes to the nearest view that takes clicks, as a finger's would. */
    fun clickText(root: View, text: String) {
        var view: View = findText(root, text) ?: throw AssertionError("No \"$text\" on screen")
        // Climbs to the nearest ancestor with a click listener, such as a row's item view.
        while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
        view.performClick()
    }

    /** Types [name] into the search menu's field and taps its button. */
    fun searchFromMenu(main: MainActivity, field: Int, button: Int, name: String) {
        openSearchMenu(main)
        // Sets the text directly; no key events are sent.
        main.findViewById<android.widget.EditText>(field).setText(name)
        main.findViewById<View>(button).performClick()
        passTime(700)
    }

    /** Draws one frame of [activity], as a screen does; the drawer's slide advances on frames. */
    fun drawFrame(activity: Activity) =
        activity.window.decorView.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))

    /** Opens the end drawer from the header's search-menu button. */
    fun openSearchMenu(main: MainActivity) {
        // Child 2 is HeaderView's menu button, by the order it was added.
        main.findViewById<HeaderView>(R.id.mainActHeaderView).getChildAt(2).performClick()
        // The drawer slides only while frames are drawn.
        settle { drawFrame(main); main.findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(Gravity.END) }
    }

    /** MainActivity on the page under [label], once its list shows [header]. */
    fun openList(label: String, listId: Int, header: String): Pair<MainActivity, RecyclerView> {
        val main = launchMain()
        openPage(main, label)
        val list = main.findViewById<RecyclerView>(listId)
        settle { visibleTexts(list).contains(header) }
        return main to list
    }

    /** The newest dialog of type [T], once its view is up. */
    inline fun <reified T : DialogFragment> awaitDialog(activity: FragmentActivity, timeoutMs: Long = 10_000): T {
        // A non-null view means the dialog's view has been created.
        settle(timeoutMs) { activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.view != null }
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    /** The activity started last, as an intent, if any. */
    fun nextStarted(): android.content.Intent? =
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity

    /** The text of the last toast, whether a plain one or a coloured one. */
    fun lastToastText(): String? {
        val toast: Toast = ShadowToast.getLatestToast() ?: return null
        // A coloured toast carries its own TextView; a plain one keeps its text in the shadow.
        return (toast.view as? TextView)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }
}
