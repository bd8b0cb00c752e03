package com.altero.pugpigbolt.domain

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.DownloadMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditionLibraryTest {
    @Test
    fun downloadRecordsTheEditionAndQueuesItsWork() {
        App.getEditionLibrary().download("one", DownloadMethod.User)

        assertTrue("one" in App.getEditionLibrary().downloadedIdentifiers)
        val work = WorkManager.getInstance(App.getContext()).getWorkInfosForUniqueWork("BoltDownload-one").get()
        assertEquals(1, work.size)
        assertTrue(work[0].state != WorkInfo.State.CANCELLED)
    }
}
