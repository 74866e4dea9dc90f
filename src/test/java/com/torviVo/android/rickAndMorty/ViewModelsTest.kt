/*
 * Exercises the characters, locations and episodes view models against an API client built from
 * the dependency_injection providers and the Firestore instance. Each test calls into a view model
 * and waits with settle for the LiveData value it expects, then asserts the values posted
 * alongside it. A call to server.stop() makes later requests fail at the connection, which is how
 * the failure paths are reached. One test starts its own loopback HttpServer and sets the
 * rickAndMorty.baseUrl property before building a second client.
 */
package com.torviVo.android.rickAndMorty

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.RefusingFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.dependency_injection.provideApiService
import com.torviVo.android.rickAndMorty.dependency_injection.provideDefaultOkHttpClient
import com.torviVo.android.rickAndMorty.dependency_injection.provideRetrofit
import com.torviVo.android.rickAndMorty.features.characters.CharactersViewModel
import com.torviVo.android.rickAndMorty.features.episodes.EpisodesViewModel
import com.torviVo.android.rickAndMorty.features.locations.LocationsViewModel
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.ErrorData
import com.torviVo.android.rickAndMorty.models.ErrorEvent
import com.torviVo.android.rickAndMorty.models.MainFragmentNavigationEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** The view models' paging, searches, error paths and the merge of API and collection episodes. */
class ViewModelsTest : AppTest() {
    private val api = provideApiService(provideRetrofit(provideDefaultOkHttpClient()))
    private val firestore = FirebaseFirestore.getInstance()

    /**
     * Returns only after page 1 (20 characters) has arrived and pagination is on, so every test
     * starts from that state.
     */
    private fun charactersViewModel() = CharactersViewModel(FirebaseRemoteConfig.getInstance(), api, firestore).also { vm ->
        settle { vm.charactersListData.value?.size == 20 && vm.paginationStatus.value == true }
    }

    @Test
    fun charactersPageOnToTheLastAndThenReportTheEnd() {
        val vm = charactersViewModel()
        assertEquals("Total Characters: 60", vm.wholeCharactersListSizeData.value)
        // Cleared so the settle below can tell page 2's status apart from the one left by page 1.
        vm.paginationStatus.value = null
        vm.getCharacters(2)
        settle { vm.charactersListData.value?.size == 40 && vm.paginationStatus.value != null }
        assertEquals(true, vm.paginationStatus.value)
        vm.getCharacters(3)
        settle { vm.charactersListData.value?.size == 60 }
        // The server lists 60 characters, which is three pages of 20. Page 4 lies past the end and
        // ends as an unsuccessful response: pagination turns off and the 60 already listed stay.
        vm.getCharacters(4)
        // The values are posted one after another: wait for the later one, then check the earlier.
        settle { vm.errorData.value is ErrorData.CharacterListNotLoaded }
        assertEquals(ErrorEvent.UNSUCCESSFUL_RESPONSE, vm.errorEvent.value)
        assertEquals(false, vm.paginationStatus.value)
        assertEquals(60, vm.charactersListData.value!!.size)
    }

    @Test
    fun characterSearchPagesThroughItsResults() {
        val vm = charactersViewModel()
        // Called without a page number, as a new search. The follow-up passes page 2.
        vm.searchCharacterByName(null, "r")
        settle { vm.headerViewTitleData.value == "Search: r" }
        assertEquals("Total Results: 40", vm.wholeCharactersListSizeData.value)
        assertEquals(true, vm.paginationStatus.value)
        assertTrue(vm.charactersListData.value!!.all { "r" in it.name!!.lowercase() })
        vm.searchCharacterByName(2, "r")
        // Pagination turns off after page 2 because "r" has 40 results, two pages of 20.
        settle { vm.paginationStatus.value == false }
        // The second page follows the first: all forty results are listed.
        assertEquals(40, vm.charactersListData.value!!.map { it.id }.toSet().size)
        assertTrue(vm.charactersListData.value!!.all { "r" in it.name!!.lowercase() })
        // A query with no match ends in NoCharactersFound, which carries the query.
        vm.searchCharacterByName(null, "zzz")
        settle { (vm.errorData.value as? ErrorData.NoCharactersFound)?.query == "zzz" }
    }

    @Test
    fun aSearchForANameWithASpaceGoesOnPaging() {
        // A first page of a two-page search, whose next link carries the name encoded as the API
        // writes it.
        val page = ("""{"info":{"count":21,"pages":2,"next":"https://rickandmortyapi.com/api/character/?page=2""" +
                """&name=rick%20sanchez"},"results":[{"id":1,"name":"Rick Sanchez","species":"Human"}]}""").toByteArray()
        // Port 0 lets the system pick a free port. Every path under /api/ gets the same one-result
        // body, with count 21 over 2 pages and a next link.
        val pageServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/api/") { exchange ->
                exchange.sendResponseHeaders(200, page.size.toLong())
                exchange.responseBody.use { it.write(page) }
            }
            start()
        }
        try {
            System.setProperty("rickAndMorty.baseUrl", "http://127.0.0.1:${pageServer.address.port}/api/")
            val vm = CharactersViewModel(FirebaseRemoteConfig.getInstance(), provideApiService(provideRetrofit(provideDefaultOkHttpClient())), firestore)
            settle { vm.charactersListData.value != null && vm.paginationStatus.value != null }
            // Cleared so that the true asserted below comes from the search and not from the first
            // load.
            vm.paginationStatus.value = null
            vm.searchCharacterByName(null, "rick sanchez")
            settle { vm.headerViewTitleData.value == "Search: rick sanchez" }
            assertEquals(true, vm.paginationStatus.value)
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            pageServer.stop(0)
        }
    }

    @Test
    fun charactersReportAFailureWhenTheServerIsGone() {
        val vm = charactersViewModel()
        // The first page is already loaded, so page 2 fails at the connection. That gives FAILURE
        // rather than UNSUCCESSFUL_RESPONSE, and progress must still be switched off.
        server.stop()
        vm.getCharacters(2)
        settle { vm.paginationStatus.value == false }
        assertEquals(ErrorEvent.FAILURE, vm.errorEvent.value)
        assertEquals(false, vm.progressData.value)
    }

    @Test
    fun locationsPageAppendAndReportErrors() {
        // No load call is made: the settle on the next line relies on the constructor fetching
        // page 1 itself.
        val vm = LocationsViewModel(api)
        settle { vm.locationListData.value?.size == 20 && vm.paginationStatus.value != null }
        assertEquals(true, vm.paginationStatus.value)
        assertEquals("Total Locations: 25", vm.wholeLocationListSizeData.value)
        // 25 locations means page 2 adds the last 5 and page 3 is past the end.
        vm.getLocations(2)
        settle { vm.locationListData.value?.size == 25 }
        vm.getLocations(3)
        settle { vm.errorData.value is ErrorData.LocationListNotLoaded }
        assertEquals(ErrorEvent.UNSUCCESSFUL_RESPONSE, vm.errorEvent.value)
        vm.searchLocationByName(null, "earth")
        settle { vm.headerViewTitleData.value == "Search: earth" }
        // The search replaces the paged list, leaving the 6 locations that match "earth".
        assertEquals(6, vm.locationListData.value!!.size)
        // Comma-separated ids come back in the order asked for.
        assertEquals(listOf("Earth (C-137)", "Abadango"), api.getSpecificLocations("1,2").execute().body()!!.map { it.name })
        server.stop()
        vm.getLocationById("3")
        settle { vm.errorEvent.value == ErrorEvent.FAILURE }
    }

    @Test
    fun episodesMergeTheApiWithTheCollection() {
        val vm = EpisodesViewModel(api, firestore)
        // 51 episodes over 5 seasons, which the view model shows as a two-line summary.
        vm.loadAllEpisodes()
        settle { vm.episodesListData.value?.size == 51 }
        assertEquals("Total Seasons: 5\nTotal Episodes: 51", vm.wholeEpisodesListSizeData.value)
        // A second load, as when the page's view is made again, lists each episode once.
        vm.wholeEpisodesListSizeData.value = null
        vm.loadAllEpisodes()
        settle { vm.wholeEpisodesListSizeData.value != null }
        assertEquals(51, vm.episodesListData.value!!.size)

        val rick = Character().apply { name = "Rick Sanchez" }
        // The ids are passed both as one comma string and as a list. Episode 24 comes back as
        // S03E03, with a description and a video id as well as its name.
        vm.getEpisodesForCharacter(rick, "1,24", arrayListOf("1", "24"))
        settle { vm.navigationEvent.value is MainFragmentNavigationEvent.ShowCharacterInfoScreen }
        val episodes = (vm.navigationEvent.value as MainFragmentNavigationEvent.ShowCharacterInfoScreen).episodes
        assertEquals(listOf("Pilot", "Pickle Rick"), episodes.map { it.name })
        assertEquals(listOf("S01E01", "S03E03"), episodes.map { it.episodeString })
        assertTrue(episodes[1].desc!!.startsWith("Pickle Rick: season 3, episode 3"))
        assertEquals("80014773", episodes[1].videoId)

        // Reset so the settle below sees only the event from this call.
        vm.navigationEvent.value = null
        vm.getEpisodeForCharacter(rick, "24", arrayListOf("24"))
        settle { vm.navigationEvent.value is MainFragmentNavigationEvent.ShowCharacterInfoScreen }
        assertEquals(listOf("Pickle Rick"),
            (vm.navigationEvent.value as MainFragmentNavigationEvent.ShowCharacterInfoScreen).episodes.map { it.name })

        // With the server stopped, the character screen is still opened, just without episodes.
        server.stop()
        vm.getEpisodesForCharacter(rick, "1,2", arrayListOf("1", "2"))
        settle { vm.navigationEvent.value is MainFragmentNavigationEvent.ShowCharacterInfoScreenWithoutEpisodes }
    }

    @Test
    fun episodesFallBackWhenTheCollectionCannotBeRead() {
        // The collection read fails here: FAILURE is posted and progress is switched off. A
        // character's episodes still arrive with their names from the API.
        val vm = EpisodesViewModel(api, RefusingFirestore())
        vm.loadEpisodesFromFirestore()
        settle { vm.errorEvent.value == ErrorEvent.FAILURE && vm.progressData.value == false }

        vm.getEpisodesForCharacter(Character().apply { name = "Rick Sanchez" }, "1,24", arrayListOf("1", "24"))
        settle { vm.navigationEvent.value is MainFragmentNavigationEvent.ShowCharacterInfoScreen }
        val episodes = (vm.navigationEvent.value as MainFragmentNavigationEvent.ShowCharacterInfoScreen).episodes
        assertEquals(listOf("Pilot", "Pickle Rick"), episodes.map { it.name })
    }
}
