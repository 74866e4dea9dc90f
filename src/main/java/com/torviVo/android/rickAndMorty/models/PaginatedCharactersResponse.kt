/*
 * Gson maps one page of characters: "info" holds the pagination status and "results" holds the
 * items, which are empty by default.
 */
package com.torviVo.android.rickAndMorty.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PaginatedCharactersResponse: Serializable {

    @SerializedName("info")
    var info: PaginationStatus? = null

    @SerializedName("results")
    var results: ArrayList<Character> = ArrayList()

}
