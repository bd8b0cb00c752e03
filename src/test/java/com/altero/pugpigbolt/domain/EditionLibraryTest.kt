package com.altero.pugpigbolt.domain

import android.os.Looper
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.DownloadMethod
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditionLibraryTest {
    @Test
    fun editionUnreadForTheArchivePeriodIsArchived() {
        val period = Duration.ofMillis(1)
        App.getConfig().autoArchive = BoltConfig.AutoArchiveConfig(period, arrayListOf(period))
        val library = App.getEditionLibrary()
        library.download("one", DownloadMethod.Automatic)
        Thread.sleep(10)

        library.runGarbageCollection()
        for (i in 0 until 100) {
            if ("one" !in library.downloadedIdentifiers) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertFalse("one" in library.downloadedIdentifiers)
    }
}
