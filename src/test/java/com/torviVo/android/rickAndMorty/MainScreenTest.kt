/*
 * Checks the main activity's header title, its drawer, the floating menu's page switches, the
 * links in the drawer, the about screen and the back-press sequence. Small helpers find the header
 * and the drawer by id, and title reads the header's second child. Each test launches a fresh main
 * activity. Link checks read the intent that each click started, one click at a time, so the order
 * of clicks and reads has to match.
 */
package com.torviVo.android.rickAndMorty

import android.content.Intent
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.eggheadgames.aboutbox.activity.AboutActivity
import com.thefinestartist.finestwebview.FinestWebViewActivity
import com.torviVo.android.rickAndMorty.AppDriver.clickText
import com.torviVo.android.rickAndMorty.AppDriver.lastToastText
import com.torviVo.android.rickAndMorty.AppDriver.launchMain
import com.torviVo.android.rickAndMorty.AppDriver.nextStarted
import com.torviVo.android.rickAndMorty.AppDriver.openPage
import com.torviVo.android.rickAndMorty.AppDriver.passTime
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.AppDriver.visibleTexts
import com.torviVo.android.rickAndMorty.custom_views.HeaderView
import com.torviVo.android.rickAndMorty.features.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Jobs 3, 12 and 13: the main screen's header, menu, drawer, links, about screen and back. */
class MainScreenTest : AppTest() {

    private fun header(main: MainActivity) = main.findViewById<HeaderView>(R.id.mainActHeaderView)
    private fun drawer(main: MainActivity) = main.findViewById<DrawerLayout>(R.id.drawerLayout)

    /**
     * The drawer holds the current page's search menu, so opening one opens the other.
     */
    private fun openDrawer(main: MainActivity) = AppDriver.openSearchMenu(main)

    /**
     * The header's second child is the title text and its first is the info button.
     */
    private fun title(main: MainActivity) = (header(main).getChildAt(1) as TextView).text.toString()

    @Test
    fun headerDrawerAndBack() {
        val main = launchMain()
        // Wallpapers is the page shown at launch.
        assertEquals("Wallpapers", title(main))
        openDrawer(main)
        assertTrue(visibleTexts(drawer(main), anywhere = true).contains("Find a wallpaper"))

        // The first back press only closes the drawer; drawFrame runs on each poll so the closing
        // can go on until the drawer is shut.
        main.onBackPressed()
        settle { AppDriver.drawFrame(main); !drawer(main).isDrawerOpen(Gravity.END) }
        assertFalse(main.isFinishing)
        // The second press warns with a toast and does not finish.
        main.onBackPressed()
        assertEquals("Press back again to exit", lastToastText())
        assertFalse(main.isFinishing)
        // A third press right after the warning finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun floatingMenuSwitchesPages() {
        val main = launchMain()
        openPage(main, "Episodes")
        assertEquals("Episodes", title(main))
        openPage(main, "Locations")
        assertEquals("Locations", title(main))
        openDrawer(main)
        // The drawer's search follows the page now shown.
        assertTrue(visibleTexts(drawer(main), anywhere = true).contains("Search a location"))
    }

    @Test
    fun drawerLinks() {
        val main = launchMain()
        openPage(main, "Episodes")
        openDrawer(main)
        // The streaming link starts the streaming app by package, with the title link as data.
        clickText(drawer(main), "Streaming page")
        nextStarted()!!.let {
            assertEquals("com.netflix.mediaclient", it.component!!.packageName)
            assertEquals("https://www.netflix.com/title/80014749", it.dataString)
        }
        // This link opens in the in-app web view, passed as its "url" extra.
        clickText(drawer(main), "IMDb page")
        nextStarted()!!.let {
            assertEquals(FinestWebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.imdb.com/title/tt2861424/", it.getStringExtra("url"))
        }
        // The wallpapers page has its own drawer links: an image search in the web view and a
        // store page opened with ACTION_VIEW.
        openPage(main, "Wallpapers")
        clickText(drawer(main), "Search wallpapers")
        assertEquals(
            "https://www.google.com/search?q=Rick+and+Morty+Wallpapers+for+mobile&tbm=isch",
            nextStarted()!!.getStringExtra("url")
        )
        clickText(drawer(main), "More wallpapers")
        nextStarted()!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://play.google.com/store/apps/details?id=com.torviVo.android.yitapplication", it.dataString)
        }
    }

    @Test
    fun infoButtonOpensAbout() {
        val main = launchMain()
        // The info button starts the about activity.
        header(main).getChildAt(0).performClick()
        val intent = nextStarted()!!
        assertEquals(AboutActivity::class.java.name, intent.component!!.className)
        // The started intent is used to build and run the about activity, so its screen can be
        // read.
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        val texts = visibleTexts(about.findViewById<ViewGroup>(android.R.id.content))
        assertTrue(texts.containsAll(listOf("Rick and Morty", "Version 1.0", "Sample Studio")))
        clickText(about.window.decorView, "Privacy policy")
        // The privacy policy also opens in the in-app web view.
        assertEquals("https://app-privacy.example/privacy.html", nextStarted()!!.getStringExtra("url"))
    }
}
