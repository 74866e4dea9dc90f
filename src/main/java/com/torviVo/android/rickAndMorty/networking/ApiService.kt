/*
 * Declares Retrofit endpoints for characters, locations and episodes, each returning a Call that
 * the caller must execute or enqueue. Each resource offers a paged list, a lookup by an id string
 * the caller builds, and a paged search, with every path relative to the Retrofit base URL.
 */
package com.torviVo.android.rickAndMorty.networking

import com.torviVo.android.rickAndMorty.models.AnyEpisode
import com.torviVo.android.rickAndMorty.models.Character
import com.torviVo.android.rickAndMorty.models.Location
import com.torviVo.android.rickAndMorty.models.PaginatedCharactersResponse
import com.torviVo.android.rickAndMorty.models.PaginatedEpisodesResponse
import com.torviVo.android.rickAndMorty.models.PaginatedLocationsResponse

import java.util.ArrayList

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
/**
 * A null page leaves the page parameter out of the URL entirely.
 */
@GET("character/")
fun getCharacters(@Query("page") page: Int? = null):
    Call<PaginatedCharactersResponse>

/**
 * Same route as getSpecificCharacter; the two differ only in how the body is parsed, so the caller
 * picks the method that matches how many ids its string holds.
 */
@GET("character/{query}")
fun getSpecificCharacters(@Path(value = "query") characterIdsListStr: String):
    Call<ArrayList<Character>>

@GET("character/{query}")
fun getSpecificCharacter(@Path(value = "query") characterIdStr: String):
    Call<Character>

/**
 * Each filter left null is omitted from the URL, so any mix of name, status, species and gender
 * can be sent, including none at all.
 */
@GET("character/")
fun searchCharacter(
    @Query("page") page: Int? = null,
    @Query("name") name: String? = null,
    @Query("status") status: String? = null,
    @Query("species") species: String? = null,
    @Query("gender") gender: String? = null
): Call<PaginatedCharactersResponse>

@GET("location/")
fun getLocations(@Query("page") page: Int? = null):
    Call<PaginatedLocationsResponse>

/**
 * Shares its route with getSpecificLocation; a multi-id path's body is an array of locations.
 */
@GET("location/{query}")
fun getSpecificLocations(@Path(value = "query") locationsIdsStr: String)
: Call<ArrayList<Location>>

@GET("location/{query}")
fun getSpecificLocation(@Path(value = "query") locationsIdStr: String):
    Call<Location>

@GET("location/")
fun searchLocation(@Query("page") page: Int? = null,
                           @Query("name") name: String? = null): Call<PaginatedLocationsResponse>


@GET("episode/")
fun getEpisodes(@Query("page") page: Int? = null):
    Call<PaginatedEpisodesResponse>

/**
 * Same route as getSpecificEpisode; only the expected body type differs.
 */
@GET("episode/{query}")
fun getSpecificEpisodes(
    @Path(value = "query")
    episodeListStr: String): Call<ArrayList<AnyEpisode>>

@GET("episode/{query}")
fun getSpecificEpisode(@Path(value = "query") episodeId: String):
    Call<AnyEpisode>


@GET("episode/")
fun searchEpisode(@Query("page") page: Int? = null,
                           @Query("name") name: String? = null): Call<PaginatedEpisodesResponse>

}
