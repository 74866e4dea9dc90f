/*
 * Drives the locations page: its paged grid, the search in the drawer menu, and the location
 * dialog. openLocations and search pass this page's view ids and texts to shared AppDriver
 * helpers, and each test starts from the loaded first page. The first test pages to the end and
 * runs a blank search and two real ones, reading the adapter's item count and the header title.
 * The other two open location dialogs and check their texts, the share intent, a nested character
 * dialog, a swipe that dismisses, and a dialog with one resident.
 */
package com.torviVo.android.rickAndMorty

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torviVo.android.rickAndMorty.AppDriver.awaitDialog
import com.torviVo.android.rickAndMorty.AppDriver.clickText
import com.torviVo.android.rickAndMorty.AppDriver.lastToastText
import com.torviVo.android.rickAndMorty.AppDriver.nextStarted
import com.torviVo.android.rickAndMorty.AppDriver.passTime
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.AppDriver.visibleTexts
import com.torviVo.android.rickAndMorty.custom_views.HeaderView
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.characters.info.CharacterInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.locations.info.LocationInfoDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 10 and 11: the locations page, its search, and the location dialog. */
class LocationsTest : AppTest() {

    /**
     * Gives back the activity and the grid once the header text "Total Locations: 25" is shown.
     */
    private fun openLocations() =
        AppDriver.openList("Locations", R.id.locationFragRecycler, "Total Locations: 25")

    private fun search(main: MainActivity, name: String) =
        AppDriver.searchFromMenu(main, R.id.searchMenuLocationsSearchEditText, R.id.searchMenuLocationsSearchBtn, name)

    @Test
    fun pagedGridScrollsToTheLastPageAndSearches() {
        val (main, grid) = openLocations()
        // Each poll scrolls to the last row so the next page is asked for; 26 is the 25 locations
        // plus the header row.
        settle(20_000) { grid.scrollToPosition(grid.adapter!!.itemCount - 1); grid.adapter!!.itemCount == 26 }
        // Scrolling past the end again must load nothing more, so the count stays at 26.
        repeat(5) { grid.scrollToPosition(25); passTime(500) }
        assertEquals(26, grid.adapter!!.itemCount)
        // A blank name is refused with a toast, whose wording is the app's own.
        search(main, " ")
        assertEquals("Location name is epmty", lastToastText())
        search(main, "earth")
        // Each poll scrolls back to row 0 so the header row is drawn and its text can be found.
        settle { grid.scrollToPosition(0); AppDriver.findText(grid, "Total Results: 6") != null }
        // 7 is the 6 results plus the header row.
        assertEquals(7, grid.adapter!!.itemCount)
        // The header view's second child is its title text.
        val header = main.findViewById<HeaderView>(R.id.mainActHeaderView).getChildAt(1) as android.widget.TextView
        assertEquals("Search: earth", header.text.toString())
        // A second search shows its own rows, not those of the first.
        search(main, "cronenberg")
        settle { grid.scrollToPosition(0); AppDriver.findText(grid, "Total Results: 1") != null }
        // Only the name fields of the rows are read, so the header is left out.
        assertEquals(setOf("Cronenberg Earth"), AppDriver.rowTexts(grid, R.id.locationItemVhName))
    }

    @Test
    fun aTappedLocationOpensItsDialog() {
        val (main, grid) = openLocations()
        clickText(grid, "Citadel of Ricks")
        val dialog = awaitDialog<LocationInfoDialogFragment>(main)
        val root = dialog.requireView()
        // The texts are checked only after the residents have loaded and the total is shown.
        settle { visibleTexts(root, anywhere = true).contains("Total: 10") }
        assertTrue(visibleTexts(root, anywhere = true).containsAll(listOf("Citadel of Ricks", "Type: Space station", "Dimension: unknown", "Rick Sanchez")))

        clickText(root, "Expand")
        settle { visibleTexts(root, anywhere = true).contains("Collapse") }
        clickText(root, "Share")
        val shared = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        // The shared text is built from the location's name, type and dimension.
        assertEquals("Citadel of Ricks, a Space station in unknown, from Rick and Morty", shared)

        // A resident row opens that character's dialog, which is dismissed before the swipe.
        clickText(root, "Rick Sanchez")
        val character = awaitDialog<CharacterInfoDialogFragment>(main)
        assertTrue(visibleTexts(character.requireView(), anywhere = true).contains("Rick Sanchez"))
        character.dismiss()

        // A swipe to the side dismisses the dialog.
        val time = SystemClock.uptimeMillis()
        // Down, move and up share one y and one timestamp while x goes from 10 to 300, a 290-pixel
        // sideways drag sent straight to the dialog's root view.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 300f)) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50f, 0))
        }
        settle { !dialog.isAdded }
    }

    @Test
    fun aLoneResidentIsFetchedByItsOneId() {
        val (main, grid) = openLocations()
        clickText(grid, "Earth (C-137)")
        val root = awaitDialog<LocationInfoDialogFragment>(main).requireView()
        // This location has a single resident, so the total is 1.
        settle { visibleTexts(root, anywhere = true).contains("Total: 1") }
        assertTrue(visibleTexts(root, anywhere = true).contains("Beth Smith (C-137)"))
        // With only one resident row the expand button is hidden.
        assertEquals(View.GONE, root.findViewById<View>(R.id.locationInfoDialogCharactersExpandBtn).visibility)
    }
}
