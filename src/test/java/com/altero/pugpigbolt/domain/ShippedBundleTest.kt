/*
 * Checks that the configuration and theme built at startup from the bundled assets have the
 * expected live domain, tab order, last tab URL and theme values, and that a config without font
 * sizes is refused. The second test edits a copy of the shipped config through shippedBundleWith
 * and builds BoltConfig directly, so the refusal has to come from BoltConfig's constructor.
 */
package com.altero.pugpigbolt.domain

import android.graphics.Typeface
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.shippedBundleWith
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShippedBundleTest {
    @Test
    fun appStartsFromTheShippedBundle() {
        // The manifest's Application has built App from assets/bundle.
        val config = App.getConfig()
        assertEquals("localhost", config.liveDomain)
        assertEquals(
            listOf(BoltConfig.TabType.timeline, BoltConfig.TabType.storefront, BoltConfig.TabType.saved_timeline,
                BoltConfig.TabType.settings, BoltConfig.TabType.webview),
            config.tabs.map { it.type })
        assertEquals("https://localhost/web/index.html", config.tabs.last().url)

        val theme = App.getTheme()
        // The colour is held as a signed Int, so the ARGB literal 0xFF112233 is too large for Int
        // and is read as a Long; toInt wraps it to the same bits for the comparison.
        assertEquals(0xFF112233.toInt(), theme.toolbar_background_colour)
        val font = theme.timelinepicker_font
        assertNotNull(font)
        // Comparing against Typeface.DEFAULT shows that the picker font is a separate typeface and
        // not the platform default.
        assertNotEquals(Typeface.DEFAULT, font)
    }

    @Test
    fun configWithoutFontSizesIsRejected() {
        val withoutFontSizes = shippedBundleWith("config.json") { it.remove("font_sizes") }
        // The check fails unless construction itself throws, and the message has to match exactly.
        val error = assertThrows(IllegalArgumentException::class.java) { BoltConfig(withoutFontSizes) }
        assertEquals("Missing content font sizes", error.message)
    }
}
