package com.torviVo.android.rickAndMorty.local_db

import android.content.SharedPreferences
import com.google.gson.Gson

private const val BOOLEAN_OBJECT = "BOOLEAN_OBJECT"
private const val FIRST_TIME_IN_APP = "FIRST_TIME_IN_APP"
private const val INT_OBJECT = "INT_OBJECT"
private const val IS_SIGNED_IN = "SIGNED_IN"
private const val I_DONT_WANT_SIGNED_IN = "I_DONT_WANT_SIGNED_IN"
private const val MODEL_LIST = "MODEL_LIST"
private const val MODEL_OBJECT = "MODEL_OBJECT"
private const val OBJECT_LIST_BY_ID = "OBJECT_LIST_BY_ID"

/**
 * Thin wrapper over the injected SharedPreferences; the file-level keys besides FIRST_TIME_IN_APP
 * are not read or written by the members here.
 */
class AppSettings(private val sharedPreferences: SharedPreferences) {
    val gson: Gson = Gson() // Create a Gson instance for JSON serialization and deserialization

    // Set the "First Time In App" flag to false in SharedPreferences
    fun setFirstTimeInApp() {
        // Writes false asynchronously via apply(); a read right after in the same process still
        // sees false through the in-memory cache.
        sharedPreferences.edit().putBoolean(FIRST_TIME_IN_APP, false).apply()
    }

    // Get the "First Time In App" flag from SharedPreferences
    val firstTimeInApp: Boolean
        get() = sharedPreferences.getBoolean(FIRST_TIME_IN_APP, true)

}
