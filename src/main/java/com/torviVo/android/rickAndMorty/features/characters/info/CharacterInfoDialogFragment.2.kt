package com.torviVo.android.rickAndMorty.features.characters.info

/**
 * Bundle keys for the dialog's arguments, private to this file so callers pass values through the
 * fragment.
 */
private const val CHARACTER_KEY = "CHARACTER_KEY"
private const val EPISODES_KEY = "EPISODES_KEY"
