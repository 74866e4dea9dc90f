package com.torviVo.android.rickAndMorty.models

enum class MessageType {
    SUCCESS, // Indicates a successful event.
    CAUTION, // Indicates a cautionary message.
    FAILURE, // Indicates a failure or error message.
    /**
     * Spelled NEAUTRAL; renaming it would change the enum constant every caller uses.
     */
    NEAUTRAL // Represents a neutral message.
}
