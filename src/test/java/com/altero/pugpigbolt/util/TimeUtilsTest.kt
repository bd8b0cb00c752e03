/*
 * Checks that TimeUtils turns ISO-8601 duration text into amounts that print and re-parse to the
 * same text and gives null for other text, and how ColourUtils reads alpha.
 */
package com.altero.pugpigbolt.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimeUtilsTest {
    @Test
    fun amountsRoundTripThroughTheirText() {
        // Auto-archive options are stored as text and compared with the config's options.
        for (text in listOf("P30D", "PT12H", "P1DT6H", "P1M")) {
            val amount = TimeUtils.temporalAmountFromString(text)!!
            assertEquals(text, amount.toString())
            assertEquals(amount, TimeUtils.temporalAmountFromString(amount.toString()))
        }
        assertNull(TimeUtils.temporalAmountFromString("30 days"))
        assertNull(TimeUtils.temporalAmountFromString("P"))
    }

    @Test
    fun coloursReadAlphaLast() {
        assertEquals(0xFF112233.toInt(), ColourUtils.colourFromString("k", "#112233"))
        // The trailing 80 becomes the top byte, so #11223380 reads as 0x80112233, while six digits
        // get alpha FF.
        assertEquals(0x80112233.toInt(), ColourUtils.colourFromString("k", "#11223380"))
    }
}
