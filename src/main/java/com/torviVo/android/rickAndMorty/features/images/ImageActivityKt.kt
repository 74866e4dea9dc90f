@file:JvmName("ImageActivityKt")

package com.torviVo.android.rickAndMorty.features.images

/**
 * Intent extra keys read in onNewIntent; the list extra must be a serializable ArrayList of
 * Background.
 */
const val IMAGE_POSITION_PARAM = "IMAGE_POSITION_PARAM"
const val IMAGE_LIST_PARAM = "IMAGE_LIST_PARAM"
