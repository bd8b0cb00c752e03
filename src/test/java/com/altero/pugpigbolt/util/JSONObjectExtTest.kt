/*
 * Checks that toStringStringMap keeps non-empty values as text (the number 3 becomes "3"), drops
 * the empty string under b, and reads a null object as an empty map.
 */
package com.altero.pugpigbolt.util

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JSONObjectExtTest {
    @Test
    fun dropsEmptyValuesAndReadsNullAsEmpty() {
        val json = JSONObject("""{"a":"x","b":"","c":3}""")
        assertEquals(mapOf("a" to "x", "c" to "3"), json.toStringStringMap())
        assertEquals(emptyMap<String, String>(), (null as JSONObject?).toStringStringMap())
    }
}
