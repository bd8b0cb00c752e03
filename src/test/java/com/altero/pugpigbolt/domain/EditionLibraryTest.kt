/*
 * Robolectric tests of the edition library's last-read record, kept in UserDefaults under
 * EditionLibrary.LAST_READ_PREFERENCE_KEY as a dictionary from edition id to a list of millisecond
 * timestamps held as strings. One test backdates an edition's reading and reruns the application's
 * onCreate to see it archived; the other opens an edition by link and checks that a date was
 * recorded.
 */
package com.altero.pugpigbolt.domain

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.altero.pugpig.util.Dictionary
import com.altero.pugpig.util.UserDefaults
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity
import java.time.Duration
import java.time.Period
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditionLibraryTest {
    private fun lastRead() = UserDefaults().dictionaryForKey(EditionLibrary.LAST_READ_PREFERENCE_KEY)

    private fun setLastRead(dates: Dictionary) = UserDefaults().apply {
        setObject(dates, EditionLibrary.LAST_READ_PREFERENCE_KEY)
        // synchronize is called so the dictionary is stored before the app reads it.
        synchronize()
    }

    /** The app's start runs the garbage collection, which archives a downloaded edition unread for the chosen period. */
    @Test
    fun editionUnreadForTheArchivePeriodIsArchivedAtStart() {
        App.getEditionLibrary().download("one", DownloadMethod.Automatic)
        App.getEditionLibrary().autoArchivePeriod = Period.ofDays(7)
        // Eight days back is one day past the 7-day archive period set above.
        val eightDaysAgo = System.currentTimeMillis() - Duration.ofDays(8).toMillis()
        setLastRead(Dictionary().apply { setObject(arrayListOf(eightDaysAgo.toString()), "one") })

        (App.getContext() as Application).onCreate()
        val library = App.getEditionLibrary()
        // Archiving is not finished when onCreate returns. Up to 100 rounds of idling and 50 ms
        // sleeps, about 5 s, wait for the id to leave the downloaded set; the assert after the
        // loop fails if it never does.
        for (i in 0 until 100) {
            if ("one" !in library.downloadedIdentifiers) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertFalse("one" in library.downloadedIdentifiers)
    }

    /** Opening a downloaded edition (its /d/id- link) records its last-read date. */
    @Test
    fun openingADownloadedEditionRecordsItsLastReadDate() {
        App.getEditionLibrary().download("edition-1", DownloadMethod.Automatic)
        // Starting from an empty dictionary means any entry found afterwards was written by
        // opening the link.
        setLastRead(Dictionary())

        val controller = Robolectric.buildActivity(TabContainerActivity::class.java).setup()
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/d/id-edition-1")))
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(lastRead()?.objectForKey("edition-1"))
    }
}
