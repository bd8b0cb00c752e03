package com.velsarix.android.enums

/**
 * Enum for request types
 */
enum class HTTPMethod(val value: String) {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    PATCH("PATCH")
}
