/*
 * Drives the episodes page through the shared AppDriver helpers and checks the season list and the
 * episode dialog. openEpisodes launches the main activity, switches to the Episodes page and waits
 * until the sectioned adapter shows five collapsed season headers, and both tests start from that
 * state. The first test expands and collapses seasons and reads the adapter's item count after
 * each click. The second opens one episode, checks the dialog's texts and the intents its buttons
 * start, then closes it. Each click is followed by settle or passTime so pending work ends before
 * the next assertion.
 */
package com.torviVo.android.rickAndMorty

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.thefinestartist.finestwebview.FinestWebViewActivity
import com.torviVo.android.rickAndMorty.AppDriver.awaitDialog
import com.torviVo.android.rickAndMorty.AppDriver.clickText
import com.torviVo.android.rickAndMorty.AppDriver.findText
import com.torviVo.android.rickAndMorty.AppDriver.launchMain
import com.torviVo.android.rickAndMorty.AppDriver.nextStarted
import com.torviVo.android.rickAndMorty.AppDriver.openPage
import com.torviVo.android.rickAndMorty.AppDriver.passTime
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.AppDriver.visibleTexts
import com.torviVo.android.rickAndMorty.features.MainActivity
import com.torviVo.android.rickAndMorty.features.characters.info.CharacterInfoDialogFragment
import com.torviVo.android.rickAndMorty.features.episodes.info.EpisodeInfoDialogFragment
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 6 and 7: the episodes page and the episode dialog. */
class EpisodesTest : AppTest() {

    /**
     * Returns the activity and the list together, so a test can click inside the list and also
     * read texts elsewhere in the window.
     */
    private fun openEpisodes(): Pair<MainActivity, RecyclerView> {
        val main = launchMain()
        openPage(main, "Episodes")
        val list = main.findViewById<RecyclerView>(R.id.episodesFragRecycler)
        // The wait checks the adapter's type as well as its count, because the count is read
        // through that adapter; five rows means one header per season with every season collapsed.
        settle { list.adapter is SectionedRecyclerViewAdapter && list.adapter!!.itemCount == 5 }
        return main to list
    }

    private fun rowTexts(list: RecyclerView) = visibleTexts(list)

    @Test
    fun seasonHeadersExpandAndCollapse() {
        val (main, list) = openEpisodes()
        // The totals are not among the list rows, so the whole activity is searched for them.
        assertTrue(visibleTexts(main).contains("Total Seasons: 5\nTotal Episodes: 51"))
        clickText(list, "Season 2")
        // Expanding season 2 adds its episodes after the five headers: 15 - 5 = 10 rows.
        settle { list.adapter!!.itemCount == 15 && "A Rickle in Time" in rowTexts(list) }
        // The new rows sit directly under their own header, not after the last season.
        assertEquals(listOf("Season 1", "Season 2", "A Rickle in Time"), rowTexts(list).take(3))
        passTime(700)
        clickText(list, "Season 1")
        // Season 1 then adds 26 - 15 = 11 rows.
        settle { list.adapter!!.itemCount == 26 && "Pilot" in rowTexts(list) }
        passTime(700)
        // Collapsing the second season takes its own rows away, not the first season's.
        AppDriver.scrollToText(list, "Season 2")
        clickText(list, "Season 2")
        // 26 - 10 = 16 is left, so exactly season 2's ten rows went and season 1's eleven stayed.
        settle { list.adapter!!.itemCount == 16 }
        list.scrollToPosition(0)
        passTime(500)
        // Back at the top, season 1 is still open, with its first episode's code shown under the
        // name.
        assertEquals(listOf("Season 1", "Pilot", "S01E01"), rowTexts(list).take(3))
        clickText(list, "Season 1")
        // With both seasons collapsed the count is back to the five headers.
        settle { list.adapter!!.itemCount == 5 && "A Rickle in Time" !in rowTexts(list) }
        passTime(500)
        assertEquals((1..4).map { "Season $it" }, rowTexts(list).take(4))
        // The button is outside the list, so it is searched for from the window's decor view.
        clickText(main.window.decorView, "Watch episodes")
        // The link is handed to the in-app web view activity as its "url" extra.
        nextStarted()!!.let {
            assertEquals(FinestWebViewActivity::class.java.name, it.component!!.className)
            assertEquals("https://www.adultswim.com/videos/rick-and-morty", it.getStringExtra("url"))
        }
    }

    @Test
    fun aTappedEpisodeOpensItsDialog() {
        val (main, list) = openEpisodes()
        clickText(list, "Season 1")
        // Pilot is tapped only once season 1 is open and its row has been drawn.
        settle { "Pilot" in rowTexts(list) }
        clickText(list, "Pilot")
        val dialog = awaitDialog<EpisodeInfoDialogFragment>(main)
        val root = dialog.requireView()
        // "Total: 5" shows only once the episode's characters are loaded, so the texts are read
        // after it appears.
        settle { "Total: 5" in visibleTexts(root, anywhere = true) }
        val texts = visibleTexts(root, anywhere = true)
        assertTrue(texts.containsAll(listOf("Pilot", "December 2, 2013", "Rick Sanchez", "Morty Smith")))
        // One sentence joins the name, the season and episode numbers and the air date.
        assertTrue(texts.contains("Pilot: season 1, episode 1, first aired December 2, 2013."))

        clickText(root, "Play")
        // Play starts an intent whose data is the episode's streaming link.
        assertEquals("http://www.netflix.com/watch/80014750", nextStarted()!!.dataString)
        clickText(root, "Share")
        val chooser = nextStarted()!!
        // Share wraps its text in a chooser, so the text is read from the inner intent's
        // EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared.startsWith("S01E01 \"Pilot\""))

        // A character row in the episode dialog opens that character's dialog on top; it is
        // dismissed so later clicks reach the episode dialog again.
        clickText(root, "Morty Smith")
        val character = awaitDialog<CharacterInfoDialogFragment>(main)
        assertTrue(visibleTexts(character.requireView(), anywhere = true).contains("Morty Smith"))
        character.dismiss()

        // The expand button's label turns to "Collapse" once the list is opened.
        clickText(root, "Expand")
        settle { findText(root, "Collapse") != null }

        root.findViewById<android.view.View>(R.id.episodeInfoDialogFragCloseBtn).performClick()
        // The dialog counts as closed once its fragment is no longer added.
        settle { !dialog.isAdded }
    }
}
