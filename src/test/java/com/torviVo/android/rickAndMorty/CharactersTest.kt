/*
 * Drives the characters page through the running app: paging to its end, searching from the
 * drawer, opening the character, location and episode dialogs, storing feedback from the rating
 * dialog, and the version check. Each test opens the page with AppDriver and waits with settle
 * until the awaited text or dialog shows. The version tests set a system property named after the
 * Remote Config parameter to a temporary JSON file's URI, and clearRemoteConfig removes it after
 * each test.
 */
package com.torviVo.android.rickAndMorty

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.torviVo.android.rickAndMorty.AppDriver.awaitDialog
import com.torviVo.android.rickAndMorty.AppDriver.clickText
import com.torviVo.android.rickAndMorty.AppDriver.findText
import com.torviVo.android.rickAndMorty.AppDriver.lastToastText
import com.torviVo.android.rickAndMorty.AppDriver.nextStarted
import com.torviVo.android.rickAndMorty.AppDriver.passTime
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.AppDriver.visibleTexts
import com.torviVo.android.rickAndMorty.custom_views.HeaderView
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.characters.info.CharacterInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.episodes.info.EpisodeInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.locations.info.LocationInfoDialogFragment
import com.torviVo.android.rickAndMorty.local_db.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Jobs 8, 9, 14 and 15: the characters page, its search and rate dialog, and the character dialog. */
class CharactersTest : AppTest() {
    /**
     * Cleared after each test, so one test's published version doesn't reach the next.
     */
    private val versionJsonProperty = "firebase.remoteConfig." + Constants.REMOTE_CONFIG_VERSION_JSON_PARAM

    /**
     * Opens the characters list and waits for its header row, which counts 60 characters.
     */
    private fun openCharacters() =
        AppDriver.openList("Characters", R.id.charactersFragRecycler, "Total Characters: 60")

    private fun search(main: MainActivity, name: String) =
        AppDriver.searchFromMenu(main, R.id.searchMenuCharacterSearchEditText, R.id.searchMenuCharacterSearchBtn, name)

    @Test
    fun pagedListWithTotalHeaderScrollsToTheLastPage() {
        val (_, list) = openCharacters()
        // The header row plus the first page of 20 characters.
        assertEquals(21, list.adapter!!.itemCount)
        // Keeps scrolling to the last row so that each page loads, until the header and all 60
        // characters are in the list.
        settle(20_000) { list.scrollToPosition(list.adapter!!.itemCount - 1); list.adapter!!.itemCount == 61 }
        // More scrolls at the end must add nothing once the last page is in.
        repeat(5) { list.scrollToPosition(60); passTime(500) }
        assertEquals(61, list.adapter!!.itemCount)
        assertTrue(findText(list, "Cronenberg Rick") != null)
    }

    @Test
    fun searchByNameFromTheDrawer() {
        val (main, list) = openCharacters()
        // A blank name is refused with a toast.
        search(main, "  ")
        assertEquals("Character name is empty", lastToastText())
        // Surrounding spaces don't stop the name from getting its own reply instead of a search.
        search(main, "  Rick ")
        assertEquals("You can't look for Rick Sanchez, but he can look for you", lastToastText())
        search(main, "Summer")
        settle { list.scrollToPosition(0); findText(list, "Total Results: 1") != null }
        val header = main.findViewById<HeaderView>(R.id.mainActHeaderView).getChildAt(1) as android.widget.TextView
        // The header shows the search in lower case: Summer becomes summer.
        assertEquals("Search: summer", header.text.toString())
        // One result plus its header row.
        assertEquals(2, list.adapter!!.itemCount)
        // A second search shows its own rows, not those of the first.
        search(main, "Alien")
        settle { list.scrollToPosition(0); findText(list, "Total Results: 4") != null }
        // rowTexts scrolls through every row, so all four names are read even when they don't fit
        // on screen at once.
        assertEquals(setOf("Alien Googah", "Alien Morty", "Alien Rick", "Arcade Alien"), AppDriver.rowTexts(list, R.id.characterItemVhName))
    }

    @Test
    fun aTappedCharacterOpensItsDialog() {
        val (main, list) = openCharacters()
        // clickText passes the tap up to the nearest ancestor that has a click listener.
        clickText(list, "Rick Sanchez")
        val dialog = awaitDialog<CharacterInfoDialogFragment>(main)
        val root = dialog.requireView()
        assertTrue(visibleTexts(root, anywhere = true).containsAll(listOf("Rick Sanchez", "Alive", "Human", "Male", "Earth (C-137)", "Citadel of Ricks")))
        // The episode list fills in later than the character's fields, so it is awaited on its
        // own.
        settle { findText(root, "Pilot") != null }

        clickText(root, "Expand")
        settle { findText(root, "Collapse") != null }
        clickText(root, "More info")
        // More info starts an activity with a search URL for the name in its url extra.
        assertEquals("https://www.google.com/search?q=Rick+Sanchez from Rick and Morty", nextStarted()!!.getStringExtra("url"))
        clickText(root, "Share")
        // Share starts a chooser; the text to share is in the intent it wraps.
        val shared = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.startsWith("Rick Sanchez (Alive Human) from Rick and Morty"))

        // Tapping the last-location name opens that location's dialog, whose resident total
        // arrives later.
        clickText(root, "Citadel of Ricks")
        val location = awaitDialog<LocationInfoDialogFragment>(main)
        settle { visibleTexts(location.requireView(), anywhere = true).contains("Total: 10") }
        assertTrue(visibleTexts(location.requireView(), anywhere = true).contains("Citadel of Ricks"))

        // The character dialog is still up beneath, so its episode row can be tapped next.
        clickText(root, "Pilot")
        val episode = awaitDialog<EpisodeInfoDialogFragment>(main)
        assertTrue(visibleTexts(episode.requireView(), anywhere = true).contains("December 2, 2013"))
    }

    @Test
    fun aCharacterOfOneEpisodeIsFetchedByItsOneId() {
        val (main, list) = openCharacters()
        // The row is off the first screen, so it is scrolled into layout before the tap.
        AppDriver.scrollToText(list, "Abradolf Lincler")
        clickText(list, "Abradolf Lincler")
        val root = awaitDialog<CharacterInfoDialogFragment>(main).requireView()
        settle { findText(root, "Edge of Tomorty: Rick Die Rickpeat") != null }
        // With one episode the heading is singular.
        assertTrue(visibleTexts(root, anywhere = true).contains("Starred in episode"))
    }

    @Test
    fun rateDialogFeedbackIsStoredAndThanked() {
        // A stored session count of 6 makes the rating dialog show when the page opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", Context.MODE_PRIVATE)
            .edit().putInt("session_count", 6).commit()
        openCharacters()
        val rating = ShadowDialog.getLatestDialog()!!
        assertTrue(rating.isShowing)
        val root = rating.window!!.decorView
        // Finds the first view of the given type, depth first, in the dialog's view tree.
        fun <T : android.view.View> find(type: Class<T>, view: android.view.View = root): T? = when {
            type.isInstance(view) -> type.cast(view)
            view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(type, view.getChildAt(it)) }
            else -> null
        }
        find(RatingBar::class.java)!!.rating = 2f
        find(EditText::class.java)!!.setText("More Jerry, please")
        find(Button::class.java)!!.performClick()
        // The thanks toast names the stars given.
        settle { lastToastText() == "Thanks for your 2.0 stars review!!1~" }
        // Reads the collection back to check that the feedback was written.
        val read = FirebaseFirestore.getInstance().collection("retards").get()
        settle { read.isComplete }
        val stored = read.result.toObjects(Feedback::class.java)
        assertTrue(stored.any { it.feedback == "More Jerry, please" && it.rate == 2.0 })
    }

    /** Opens the characters page with the Remote Config's version JSON naming [version]. */
    private fun openCharactersWithPublished(version: String): MainActivity {
        // A temporary file holding the JSON in the form validateVersion reads; it is deleted when
        // the JVM exits.
        val json = java.io.File.createTempFile("version", ".json").apply { writeText("{\"version\": \"$version\"}"); deleteOnExit() }
        System.setProperty(versionJsonProperty, json.toURI().toString())
        return openCharacters().first
    }

    @After
    fun clearRemoteConfig() {
        System.clearProperty(versionJsonProperty)
    }

    @Test
    fun aNewerPublishedVersionOffersTheStorePage() {
        val main = openCharactersWithPublished("1.2.3")
        // The check runs on its own thread, so settle waits until the dialog is up.
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()!!
        assertTrue(visibleTexts(dialog.window!!.decorView).containsAll(listOf("Version 1.2.3 is out", "Update", "Later")))
        clickText(dialog.window!!.decorView, "Update")
        passTime(100)
        val store = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Update opens the store page for this package.
        assertEquals(Constants.GOOGLE_STORE_BASE_URL + main.packageName, store.dataString)
    }

    @Test
    fun theBuildsOwnVersionOffersNothing() {
        // Publishes the same version as the build's, which isNewer reads as not newer.
        openCharactersWithPublished("1.0")
        // Sleeps as well as running the looper, giving the background check time to finish before
        // asserting that no dialog showed.
        repeat(10) { Thread.sleep(100); passTime(100) }
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /** A feedback document as CharactersViewModel stores it. */
    class Feedback {
        /**
         * The field names match the stored document's keys, so toObjects can fill them.
         */
        var feedback: String? = null
        var rate: Double? = null
    }
}
