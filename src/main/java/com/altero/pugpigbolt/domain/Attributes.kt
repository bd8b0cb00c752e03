/*
 * Holds a set of attribute terms and derives a visibility level and a hidden flag from them. Terms
 * come from a JSON array or a semicolon-separated string.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.util.JSONUtils
import org.json.JSONArray

data class Attributes(val attributes: Set<String>) {
    companion object {
        @JvmStatic
        fun fromJSONArray(jsonArray: JSONArray): Attributes {
            // JSON entries are kept as given, without the trimming or lowercasing that fromString
            // applies.
            return Attributes(
				JSONUtils.toStringArray(jsonArray)
					.toSet()
			)
        }

        // Semicolon-separated terms, blank entries dropped, trimmed and lowercased
        @JvmStatic
        fun fromString(term: String): Attributes {
            return Attributes(
                term.split(";")
                    .filter { it.isNotBlank() }
                    .map { it.trim().lowercase() }
                    .toSet()
            )
        }
    }

    val visibility: Visibility
        get() {
            // "private" is checked first, so a set holding both "private" and "marketing" yields
            // PRIVATE.
            return when {
                attributes.contains("private") -> Visibility.PRIVATE
                attributes.contains("marketing") -> Visibility.MARKETING
                else -> Visibility.NONE
            }
        }

    val isHidden: Boolean
        get() = attributes.contains("hidden")
}
