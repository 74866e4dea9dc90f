/*
 * Gson maps one page of episodes: pagination info plus results that start empty; unlike its
 * siblings, this class is not Serializable.
 */
package com.torviVo.android.rickAndMorty.models

import com.google.gson.annotations.SerializedName

class PaginatedEpisodesResponse {

    @SerializedName("info")
    var info: PaginationStatus? = null

    @SerializedName("results")
    var results: ArrayList<AnyEpisode> = ArrayList()

}
