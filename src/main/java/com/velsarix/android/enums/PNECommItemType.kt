/*
 * Tags e-commerce item kinds with a key; UNKNOWN takes "unknown".
 */
package com.velsarix.android.enums

enum class PNECommItemType(val trackableKey: String = "unknown") {
    EVENT("events"),
    PRODUCT("products"),
    UNKNOWN;
}
