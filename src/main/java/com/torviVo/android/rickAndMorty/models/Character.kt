package com.torviVo.android.rickAndMorty.models

import java.io.Serializable

/**
 * A character as the API gives it; episode holds the URLs of the episodes it appears in.
 */
class Character : SharableObject(), Serializable {
    var id: String? = null
    var name: String? = null
    var status: String? = null
    var species: String? = null
    var type: String? = null
    var gender: String? = null
    var origin: Location? = null
    var location: Location? = null
    var image: String? = null
    var episode: ArrayList<String> = ArrayList()

    /**
     * Null fields print as "null"; e.g. "Rick Sanchez (Alive Human) from Rick and Morty, last seen
     * on Citadel of Ricks", then the image URL on its own line.
     */
    override fun getShareText(): String =
        "$name ($status $species) from Rick and Morty, last seen on ${location?.name}\n$image"
}
