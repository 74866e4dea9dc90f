/*
 * Checks the rules the pages rest on, mostly without launching an activity: the first-run flag in
 * the "User" preferences, the split of episodes into seasons, the split of backgrounds into a top
 * five and the rest, the header row that shifts adapter positions, an episode row's picture reset,
 * and the dot colours on a character row. The classes are built straight from the application
 * context. RecyclerViews are measured and laid out by hand so that view holders exist to click or
 * bind. notices records the change events an adapter sends, so the tests can check which ones were
 * sent and in what order.
 */
package com.torviVo.android.rickAndMorty

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.RefusingFirestore
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.features.characters.info.episode_list.EpisodeItemViewHolder
import com.torviVo.android.rickAndMorty.features.characters.info.episode_list.EpisodesAdapter
import com.torviVo.android.rickAndMorty.features.characters.list.CharacterItemViewHolder
import com.torviVo.android.rickAndMorty.features.characters.list.CharactersAdapter
import com.torviVo.android.rickAndMorty.features.episodes.list.SeasonSection
import com.torviVo.android.rickAndMorty.features.locations.list.LocationsAdapter
import com.torviVo.android.rickAndMorty.local_db.AppSettings
import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Background
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.repos.backgrounds.BackgroundsRepoImpl
import com.torviVo.android.rickAndMorty.utils.RickAndMortySeasonsHandler
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The rules the jobs rest on: settings, season split, top five, header offsets and dot colours. */
class RulesTest : AppTest() {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun firstTimeFlagStaysUntilOnboardingEnds() {
        // A second AppSettings over the same preferences reads false, so the flag is stored in the
        // preferences and not only held in the object.
        val settings = AppSettings(context.getSharedPreferences("User", Context.MODE_PRIVATE))
        assertTrue(settings.firstTimeInApp)
        settings.setFirstTimeInApp()
        assertFalse(AppSettings(context.getSharedPreferences("User", Context.MODE_PRIVATE)).firstTimeInApp)
    }

    @Test
    fun seasonsSplitElevenThenTens() {
        // There are 51 episodes, with ids "1" to "51".
        val episodes = ArrayList((1..51).map { AnyEpisode().apply { id = "$it"; name = "e$it" } })
        val adapter = SectionedRecyclerViewAdapter()
        val sections = ArrayList<SeasonSection>()
        // The listener records a section only when its header is clicked, so sections ends up in
        // header order.
        RickAndMortySeasonsHandler.combineSeasonsData(adapter, episodes, episodes, object : SeasonSection.EpisodesClickListener {
            override fun onItemRootViewClicked(section: SeasonSection, itemAdapterPosition: Int) {}
            override fun onSeasonClick(section: SeasonSection) { sections.add(section) }
        })
        // The list is measured and laid out at 1000 by 5000 without a window, so all five header
        // rows get view holders.
        val recycler = RecyclerView(context).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            this.adapter = adapter
            measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(5000, android.view.View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 5000)
        }
        assertEquals(5, adapter.itemCount)
        (0 until 5).forEach { recycler.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        // 11 + 4 × 10 = 51: the first season takes eleven episodes and each later one ten.
        assertEquals(listOf(11, 10, 10, 10, 10), sections.map { it.itemList.size })
        // The first ids follow from those sizes: 1, 1 + 11 = 12, then 22, 32 and 42.
        assertEquals(listOf("1", "12", "22", "32", "42"), sections.map { it.itemList.first().id })
        assertEquals("51", sections.last().itemList.last().id)
        sections.forEach { it.expanded = true }
        // With every season open there are the 5 headers plus the 51 episodes, 56 rows.
        assertEquals(56, adapter.itemCount)
    }

    @Test
    fun topFiveAreTakenOutOfTheMainBackgrounds() {
        val repo = BackgroundsRepoImpl(FirebaseFirestore.getInstance())
        val all = ArrayList((1..8).map { n -> Background().apply { url = "u$n" } })
        // Eight backgrounds go in; copies are passed so that all stays as it was for the
        // comparison below.
        repo.getTopBackground(ArrayList(all))
        // The results are posted to LiveData later, so the test waits for them.
        settle { repo.getMainBackgroundsData().value != null }
        val top = repo.getTopBackgroundsData().value!!
        val main = repo.getMainBackgroundsData().value!!
        assertEquals(5, top.size)
        assertEquals(3, main.size)
        // The sizes add up to 8 and the union equals all 8 backgrounds, so none is lost or in both
        // lists.
        assertEquals(all.toSet(), (top + main).toSet())

        // With only three backgrounds all three go to the top list and the main list is empty.
        repo.getTopBackground(ArrayList(all.take(3)))
        settle { repo.getTopBackgroundsData().value!!.size == 3 }
        assertTrue(repo.getMainBackgroundsData().value!!.isEmpty())

        // A collection that cannot be read leaves both lists unset.
        val refused = BackgroundsRepoImpl(RefusingFirestore())
        // runBlocking waits for the read to end, and passTime lets any posted value arrive before
        // the check.
        runBlocking { refused.getMainBackgrounds() }
        AppDriver.passTime(200)
        assertNull(refused.getMainBackgroundsData().value)
    }

    @Test
    fun adaptersShiftTheirRowsByTheHeader() {
        val characters = (1..3).map { n -> Character().apply { id = "$n"; name = "c$n"; species = "Human" } }
        val charactersAdapter = CharactersAdapter(object : CharactersAdapter.CharactersAdapterListener {
            override fun onCharacterClick(character: Character) {}
        })
        charactersAdapter.submitList(characters.toMutableList())
        // submitList computes its diff asynchronously, so the list is read only after it is in
        // place.
        settle { charactersAdapter.currentList.size == 3 }
        assertEquals(3, charactersAdapter.itemCount)
        val characterNotices = notices(charactersAdapter)
        // Setting a header adds one row: 3 becomes 4.
        charactersAdapter.updateHeaderItem("Total: 3")
        assertEquals(4, charactersAdapter.itemCount)
        // The first header is a new row, and the list is told so.
        assertEquals(listOf("inserted 0"), characterNotices)
        // Row 0 has view type 0, the header's type.
        assertEquals(0, charactersAdapter.getItemViewType(0))
        val recycler = RecyclerView(context).apply { layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context) }
        // A holder of row type 1 bound at position 1 shows the first character, so rows sit one
        // position below the header.
        val holder = charactersAdapter.createViewHolder(recycler, 1)
        charactersAdapter.bindViewHolder(holder, 1)
        assertEquals("c1", holder.itemView.findViewById<TextView>(R.id.characterItemVhName).text)
        // An empty header is no header: row 0 is the first character.
        charactersAdapter.updateHeaderItem("")
        // After the empty header, position 0 is bound straight to the first character.
        charactersAdapter.bindViewHolder(holder, 0)
        assertEquals("c1", holder.itemView.findViewById<TextView>(R.id.characterItemVhName).text)

        val episodes = (1..3).map { n -> AnyEpisode().apply { id = "$n"; name = "e$n" } }
        val episodesAdapter = EpisodesAdapter(object : EpisodesAdapter.EpisodesAdapterListener {
            override fun onEpisodeClick(episode: AnyEpisode) {}
        }, ArrayList(episodes.take(2)))
        settle { episodesAdapter.currentList.size == 2 }
        // Extended data for fewer episodes than listed leaves the others with their own.
        episodesAdapter.setExtendedEpisodesData(arrayListOf(AnyEpisode().apply { image = "i1" }))
        val episodeHolder = episodesAdapter.createViewHolder(recycler, 1)
        // No header has been set yet, so position 1 is the second episode, and it keeps its own
        // name.
        episodesAdapter.bindViewHolder(episodeHolder, 1)
        assertEquals("e2", episodeHolder.itemView.findViewById<TextView>(R.id.episodeItemVhEpisodeName).text)
        val episodeNotices = notices(episodesAdapter)
        episodesAdapter.updateHeaderItem("Total: 2")
        // The first header set here is also announced as an insertion at row 0.
        assertEquals(listOf("inserted 0"), episodeNotices)
        // A new list under the header: the rows are redrawn once it is in place, after the diff.
        episodesAdapter.submitList(episodes.toMutableList())
        settle { episodesAdapter.currentList.size == 3 }
        // Only the last notice is checked, because the diff's own events come before it.
        assertEquals("all", episodeNotices.last())

        val locationsAdapter = LocationsAdapter(object : LocationsAdapter.LocationsAdapterListener {
            override fun onLocationClick(location: Location?) {}
        })
        locationsAdapter.submitList(listOf(Location().apply { id = "1"; name = "l1" }))
        settle { locationsAdapter.currentList.size == 1 }
        // One location gives two rows: the header and the location.
        assertEquals(2, locationsAdapter.itemCount)
        assertEquals(1, locationsAdapter.getItemViewType(1))
    }

    /** What [adapter] tells its list from now on. */
    private fun notices(adapter: RecyclerView.Adapter<*>) = ArrayList<String>().also { notices ->
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Each callback records a short tag with the start position; counts are left out.
            override fun onChanged() { notices.add("all") }
            override fun onItemRangeChanged(start: Int, count: Int) { notices.add("changed $start") }
            override fun onItemRangeInserted(start: Int, count: Int) { notices.add("inserted $start") }
            override fun onItemRangeRemoved(start: Int, count: Int) { notices.add("removed $start") }
        })
    }

    @Test
    fun anEpisodeRowWithoutAnImageDropsThePreviousRowsPicture() {
        // The row is inflated with a FrameLayout as its parent but not attached to it.
        val row = EpisodeItemViewHolder(LayoutInflater.from(context).inflate(R.layout.episode_item_view_holder, FrameLayout(context), false))
        val previous = ColorDrawable(Color.MAGENTA)
        // The picture left by an earlier row stands in place, as in a reused holder.
        row.image.setImageDrawable(previous)
        row.bind(AnyEpisode().apply { name = "e2" }, AnyEpisode())
        // The image may be replaced later, so the test waits until the old drawable is gone.
        settle { row.image.drawable !== previous }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun statusAndSpeciesDotsTakeTheirColours() {
        // Builds a fresh row for one status and species and returns the colour of each text's left
        // drawable.
        fun dots(status: String, species: String): Pair<Int, Int> {
            val view = LayoutInflater.from(context).inflate(R.layout.character_item_view_holder, FrameLayout(context), false)
            CharacterItemViewHolder(view).bind(Character().apply { this.status = status; this.species = species })
            fun colour(text: TextView): Int {
                // The drawable is drawn into a 16 by 16 bitmap and its centre pixel at (8, 8) is
                // read; NATIVE graphics mode makes the drawing produce real pixels.
                val bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)
                text.compoundDrawables[0].apply { setBounds(0, 0, 16, 16) }.draw(Canvas(bitmap))
                return bitmap.getPixel(8, 8)
            }
            return colour(view.findViewById(R.id.characterItemVhStatus)) to colour(view.findViewById(R.id.characterItemVhSpecies))
        }
        assertEquals(Color.RED to ContextCompat.getColor(context, R.color.blueish), dots("Dead", "Humanoid"))
        assertEquals(Color.GREEN to Color.YELLOW, dots("Alive", "Human"))
        // A status or species that is not matched elsewhere falls to white, and this species gets
        // brown.
        assertEquals(Color.WHITE to ContextCompat.getColor(context, R.color.brown), dots("unknown", "Poopybutthole"))
    }
}
