/*
 * Turns a nullable JSON object into a key-to-string map, dropping empty values; null yields an
 * empty map.
 */
package com.altero.pugpigbolt.util

import org.json.JSONObject

fun JSONObject?.toStringStringMap() : Map<String,String> {
    val map = mutableMapOf<String, String>()
    if (this != null) {
        for (key in this.keys()) {
            val value = this.optString(key)
            if (value.isNotEmpty()) {
                map[key] = value
            }
        }
    }
    return map
}
