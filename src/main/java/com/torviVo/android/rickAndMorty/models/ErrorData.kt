/*
 * A sealed set of load failures, each carrying an optional message or search query.
 */
package com.torviVo.android.rickAndMorty.models

sealed class ErrorData {
    class CharacterListNotLoaded(val msg: String?) : ErrorData()
    class NoCharactersFound(val query: String?) : ErrorData()
    class LocationListNotLoaded(val msg: String?) : ErrorData()
}
