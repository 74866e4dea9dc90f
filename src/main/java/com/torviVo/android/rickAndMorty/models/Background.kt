package com.torviVo.android.rickAndMorty.models

import java.io.Serializable

/**
 * One wallpaper of the "Backgrounds" collection.
 */
class Background : Serializable {
    /**
     * Null until set; readers must allow for a missing url.
     */
    var url: String? = null
}
