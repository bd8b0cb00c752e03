package com.velsarix.android.enums

/**
 * Enum for request types
 */
enum class HTTPMethod {
    /**
     * Only GET and POST are modelled; any other method cannot be expressed.
     */
    GET,
    POST
}
