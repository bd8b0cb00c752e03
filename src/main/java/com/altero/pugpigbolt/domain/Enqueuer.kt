/*
 * Runs a thread that takes URLs from an ordered, de-duplicated queue and downloads them, never
 * running more than capacity at once. Callers add or cancel URLs under a shared lock. Each
 * completion clears the URL's in-flight mark, returns its permit and reports to the delegate. The
 * thread must be started before queued URLs are downloaded.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpig.util.ConditionLock
import com.altero.pugpig.util.DomainError
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.util.HttpUtils
import okhttp3.HttpUrl
import okhttp3.internal.closeQuietly
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.Semaphore

class Enqueuer(capacity: Int, private val downloader: NewDownloader, private val delegate: Delegate) :
    Thread("com.altero.editionlibrary.enqueuer") {

    interface Delegate {
        fun didDownload(url: HttpUrl, error: Throwable?)
    }

    private val semaphore = Semaphore(capacity)
    private val conditionVariable = ConditionLock()
    private val queue = LinkedHashSet<HttpUrl>()
    private val initiators: MutableMap<HttpUrl, Pair<String, DownloadMethod?>> =
        LinkedHashMap()
    private val inflightTasks: MutableSet<HttpUrl> = LinkedHashSet()

    override fun run() {
        while (true) {
            // Taking a permit before the lock lets the loop wait for a free slot without blocking
            // addToQueue and cancel.
            semaphore.acquire()
            conditionVariable.lock()
            try {
                // The queue is rechecked after each wake, so a signal followed by cancel of every
                // queued URL just waits again.
                while (queue.size == 0) conditionVariable.await()
                val url = queue.iterator().next()
                queue.remove(url)
                inflightTasks.add(url)
                val headersBuilder = okhttp3.Headers.Builder()
                // Initiator info is removed on dispatch, so the headers describe only this
                // download.
                initiators.remove(url)?.let {
                    headersBuilder["x-pugpig-download-feed-initiator"] = it.first
                    if (it.second != null) {
                        headersBuilder["x-pugpig-download-initiator"] = it.second!!.name
                    }
                }
                downloader.download(url,
                    headersBuilder.build(), completion = { response, error ->
                    var downloadError = error
                    if (downloadError == null && response != null && response.code >= 400) {
                        downloadError = DomainError(
                            "HTTP",
                            response.code,
                            HttpUtils.httpStatusFromCode(response.code),
                            null
                        )
                    }
                    response?.closeQuietly()
                    conditionVariable.lock()
                    try {
                        // Clearing the in-flight mark lets a later addToQueue queue this URL
                        // again.
                        inflightTasks.remove(url)
                    } finally {
                        conditionVariable.unlock()
                    }
                    semaphore.release()
                    delegate.didDownload(url, downloadError)
                })

            } finally {
                conditionVariable.unlock()
            }
        }
    }

    fun addToQueue(urls: Set<HttpUrl>, identifier: String, downloadMethod: DownloadMethod?) {
        conditionVariable.lock()
        try {
            for (url in urls) {
                // A URL already downloading is not queued again, but its initiator is still
                // recorded below.
                if (!inflightTasks.contains(url)) {
                    queue.add(url)
                }
                // The first identifier and method recorded for a URL are kept; later adds do not
                // replace them.
                initiators.putIfAbsent(url, Pair(identifier, downloadMethod))
            }
            conditionVariable.signal()
        } finally {
            conditionVariable.unlock()
        }
    }

    fun cancel(urls: Set<HttpUrl>) {
        conditionVariable.lock()
        try {
            // Only queued URLs are removed; a download already in flight still runs and still
            // reaches the delegate.
            for (url in urls) {
                queue.remove(url)
                initiators.remove(url)
            }
        } finally {
            conditionVariable.unlock()
        }
    }

}
