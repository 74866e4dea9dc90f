package com.torviVo.android.rickAndMorty.models

import java.io.Serializable

/**
 * The API's "info" object; next and prev are whole page URLs, or null at either end.
 */
class PaginationStatus : Serializable {
    var count: Int? = null
    var pages: String? = null
    /**
     * A null next means the last page has been read.
     */
    var next: String? = null
    var prev: String? = null
}
