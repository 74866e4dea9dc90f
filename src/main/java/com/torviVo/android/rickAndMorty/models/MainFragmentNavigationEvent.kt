/*
 * A sealed set of main-screen navigation events, each carrying what its target needs: the episode,
 * character or location screens with related lists, a request for a location's characters, and a
 * feedback rating. Omitted character lists default to null.
 */
package com.torviVo.android.rickAndMorty.models

sealed class MainFragmentNavigationEvent {
    class ShowEpisodeInfoScreen(val episode: AnyEpisode, val characters: ArrayList<Character>? = null) : MainFragmentNavigationEvent()
    class ShowCharacterInfoScreen(val character: Character, val episodes: ArrayList<AnyEpisode>) : MainFragmentNavigationEvent()
    class ShowCharacterInfoScreenWithoutEpisodes(val character: Character) : MainFragmentNavigationEvent()
    class ShowLocationInfoScreen(val location: Location, val characters: ArrayList<Character>? = null) : MainFragmentNavigationEvent()
    class GetCharactersForLocation(val location: Location) : MainFragmentNavigationEvent()
    class ThanksForFeedback(val rating: Float) : MainFragmentNavigationEvent()
}
