/*
 * Lists request outcomes: no error, unsuccessful response, network error or failure.
 */
package com.torviVo.android.rickAndMorty.models

enum class ErrorEvent {
    NO_ERROR,
    UNSUCCESSFUL_RESPONSE,
    NETWORK_ERROR,
    FAILURE
}
