package com.torviVo.android.rickAndMorty.models

import java.io.Serializable

/**
 * A location as the API gives it; a character's origin and last location carry only name and url.
 */
class Location : SharableObject(), Serializable {
    var id: String? = null
    var name: String? = null
    var type: String? = null
    var dimension: String? = null
    var residents: ArrayList<String> = ArrayList()
    var url: String? = null

    /**
     * Missing type and dimension get wording, a missing name prints "null": "X, a place in an
     * unknown dimension, from Rick and Morty".
     */
    override fun getShareText(): String =
        "$name, a ${type ?: "place"} in ${dimension ?: "an unknown dimension"}, from Rick and Morty"
}
