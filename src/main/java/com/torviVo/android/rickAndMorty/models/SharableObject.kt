package com.torviVo.android.rickAndMorty.models

/**
 * An abstract class representing an object that can be shared.
 */
abstract class SharableObject {

    /**
     * Get the shareable text for the object.
     *
     * @return the shareable text.
     */
    abstract fun getShareText(): String
}
