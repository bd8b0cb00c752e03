/*
 * Tracks which editions are downloaded and keeps each edition's download, reading state and cached
 * assets in step. The downloaded identifiers are stored as a JSON array in db, and each edition's
 * story position is stored as a JSON object in editionUserStateDB. Last-read times and the
 * auto-archive period are kept in UserDefaults. download records an edition and schedules one
 * unique WorkManager job for it; that job calls back through the Delegate download and cancel
 * methods, which park per-URL callbacks in assetsToEdition and pass URLs to the Enqueuer, whose
 * didDownload fans each result back out. runGarbageCollection first drops editions unread for
 * longer than the archive period, then gathers every asset still needed and passes that set to
 * garbageCollectionCallback.
 */
package com.altero.pugpigbolt.domain

import android.os.Bundle
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.altero.pugpig.util.Dictionary
import com.altero.pugpig.util.StringUtils
import com.altero.pugpig.util.UserDefaults
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppBroadcastReceiver
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.NewDownloader
import com.altero.pugpigbolt.net.noxy.WebServer
import com.altero.pugpigbolt.util.IRunnableWith2
import com.altero.pugpigbolt.util.JSONUtils
import com.altero.pugpigbolt.util.TimeUtils
import com.altero.pugpigbolt.util.writeAtomically
import com.altero.pugpigbolt.work.FeedAssetsDownload
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.time.temporal.TemporalAmount
import java.util.Collections
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONArray
import org.json.JSONObject

class EditionLibrary(
    private val db: File, private val editionUserStateDB: File, val downloader: NewDownloader
) : Enqueuer.Delegate, FeedAssetsDownload.Delegate {

    /**
     * The enqueuer reports each finished URL back through didDownload on this object; it is
     * created here but only started at the end of init, after downloadedIdentifiers has been
     * loaded.
     */
    private val enqueuer = Enqueuer(8, downloader, this)
    /**
     * Loaded from disk on first use; after that, every change goes to this in-memory map first and
     * is then written back whole by writeUserStatetoDisk.
     */
    private val editionUserStateMap by lazy {
        readEditionUserState()
    }
    /**
     * Assigned in init from db. It is a synchronized set, so any iteration over it must hold its
     * lock, as writeToDisk and runGarbageCollection do.
     */
    val downloadedIdentifiers: MutableSet<String>
    /**
     * Changed only by updateProgress; prefetch reads it to avoid scheduling a second job for an
     * edition that is already reporting progress.
     */
    private val downloadingIdentifiers =
        Collections.synchronizedSet(mutableSetOf<String>())
    /**
     * The last progress reported or computed for each edition; while an entry exists, progress
     * returns it without fetching the feed again.
     */
    private val cachedProgress = Collections.synchronizedMap(mutableMapOf<String, DownloadProgress>())
    /**
     * URLs added to the keep set on every garbage collection, whether or not any downloaded
     * edition lists them.
     */
    var forceKeepList : Set<HttpUrl> = emptySet()

    /**
     * If the file is missing, it is read as an empty object. Entries that are not objects, or
     * whose storyURL is missing or empty, are skipped. For example, {"a":{"storyURL":"s"},"b":{}}
     * yields only "a", with partition "" because optString returns an empty string for a missing
     * key.
     */
    private fun readEditionUserState() : MutableMap<String,EditionUserState> {
        val map = mutableMapOf<String, EditionUserState>()
        val userStateString = try {
            editionUserStateDB.readText()
        } catch (_: FileNotFoundException) {
            "{}"
        }

        val userState = JSONUtils.parse(userStateString)
        if (userState != null) {
            for (editionId in userState.keys()) {
                val userStateItem = userState.optJSONObject(editionId)
                if (userStateItem == null) continue
                val storyUrl = userStateItem.optString("storyURL") ?: ""
                if (storyUrl.isNotEmpty()) map[editionId] = EditionUserState(
                    mapOf(
                        "storyURL" to storyUrl, "partition" to userStateItem.optString("partition")
                    )
                )
            }
        }
        return map
    }

    /**
     * Returns the live map behind a read-only type, so later changes made by this class show
     * through it.
     */
    fun getEditionUserState(): Map<String, EditionUserState> {
        return editionUserStateMap
    }

    /**
     * Replaces any earlier state for the edition and rewrites the whole file on each call.
     */
    fun setEditionUserState(editionId : String, storyURL : String, partition : String) {
        editionUserStateMap[editionId] = EditionUserState(
            mapOf("storyURL" to storyURL, "partition" to partition)
        )
        writeUserStatetoDisk()
    }

    /**
     * Each value's backing map becomes a nested JSON object, so the file keeps the same shape that
     * readEditionUserState parses.
     */
    private fun writeUserStatetoDisk() {
        val userStateJSON = JSONObject()
        editionUserStateMap.forEach { entry ->
            userStateJSON.put(entry.key, JSONObject(entry.value.map))
        }
        editionUserStateDB.writeAtomically(userStateJSON.toString().toByteArray())
    }

    /**
     * A stored value is accepted only if it parses and appears in the configured options;
     * otherwise the configured default applies. The setter stores toString(), which the getter
     * parses back through TimeUtils.
     */
    var autoArchivePeriod : TemporalAmount
        get() {
            TimeUtils.temporalAmountFromString(
                    UserDefaults().stringForKey(AUTO_ARCHIVE_PREFERENCE_KEY)
                ).let {
                    if (it != null && (it in App.getConfig().autoArchive.options)) {
                        return it
                    }

                    return App.getConfig().autoArchive.defaultOption
                }
        }
        set(value) {
            UserDefaults().apply {
                setObject(value.toString(), AUTO_ARCHIVE_PREFERENCE_KEY)
                synchronize()
            }
        }

    /**
     * Each read builds a fresh Dictionary from UserDefaults, so a change only persists when it is
     * assigned back through the setter, as updateLastReadDate and removeLastReadDate do.
     */
    private var lastRead : Dictionary
        get() = UserDefaults().dictionaryForKey(LAST_READ_PREFERENCE_KEY) ?: Dictionary()
        set(value) {
            UserDefaults().apply {
                setObject(value, LAST_READ_PREFERENCE_KEY)
                synchronize()
            }
        }

    /**
     * The stored value is a list whose first element is epoch milliseconds as a string. For
     * example, ["5000"] gives Date(5000), while an empty list, a missing entry or a value that
     * parses to 0 gives null.
     */
    private fun getLastReadDate(editionId : String) : Date? {
        (lastRead.objectForKey(editionId)
                as ArrayList<String>?).let {
            if (it != null && it.size > 0) {
                val dateString = it[0]
                val dateMillis = StringUtils.longFromString(dateString, 0.toLong())
                return if (dateMillis != 0.toLong()) {
                    Date(dateMillis)
                } else {
                    null
                }
            }
            return null
        }
    }

    /**
     * Overwrites the entry with a one-element list holding the current time in milliseconds, which
     * is the form getLastReadDate reads.
     */
    fun updateLastReadDate(editionId : String) {
        lastRead = lastRead.apply {
            setObject(arrayListOf(Date().time.toString()), editionId)
        }
    }

    private fun removeLastReadDate(editionId : String) {
        lastRead = lastRead.apply {
            removeObjectForKey(editionId)
        }
    }

    /**
     * A missing last-read entry means the edition has not been downloaded before, so the
     * auto-archive clock starts now. The identifier is then saved to disk before the job is
     * scheduled.
     */
    fun download(identifier: String, downloadMethod: DownloadMethod) {
        if (identifier !in lastRead.allKeys()) {
            //Assume it is a new download
            updateLastReadDate(identifier)
        }
        downloadedIdentifiers.add(identifier)
        writeToDisk()
        prefetch(identifier, downloadMethod)
    }

    /**
     * A sequential executor over the shared background pool, so delegate callbacks run one at a
     * time in submission order.
     */
    override val delegateExecutor: Executor = MoreExecutors.newSequentialExecutor(App.INSTANCE.backgroundExecutor)

    /**
     * Maps each asset URL to every pair of edition identifier and callback waiting on it, because
     * several editions can share one asset.
     */
    private val assetsToEdition = ConcurrentHashMap<HttpUrl, List<Pair<String, IRunnableWith2<HttpUrl, Throwable?>>>>()

    /**
     * merge appends to any callbacks already waiting, so a URL requested by two editions notifies
     * both when it completes.
     */
    override fun download(
        urls: Set<HttpUrl>,
        identifier: String,
        downloadMethod: DownloadMethod,
        delegate: IRunnableWith2<HttpUrl, Throwable?>
    ) {
        urls.forEach { url ->

            assetsToEdition.merge(url,
                listOf(Pair(identifier, delegate))
            ) { old, new -> old + new }

        }
        enqueuer.addToQueue(urls, identifier, downloadMethod)
    }

    /**
     * Removing the entry before running the callbacks means each callback fires at most once per
     * completion, and every waiting edition receives the same error, or null on success.
     */
    override fun didDownload(url: HttpUrl, error: Throwable?) {
        assetsToEdition.remove(url)?.forEach { (_, delegate) ->

            delegate.run(url, error)

        }
    }

    override fun cancel(urls: Set<HttpUrl>, identifier: String) {
        val toCancel = mutableSetOf<HttpUrl>()
        for (url in urls) {
            // compute runs atomically per URL. Returning null drops the key once no callbacks are
            // left. A URL goes to the enqueuer for cancelling only if this identifier had a
            // callback on it and no other edition still waits on it.
            assetsToEdition.compute(url) { _, items ->
                items?.let {

                    val remainingItems = mutableListOf<Pair<String, IRunnableWith2<HttpUrl, Throwable?>>>()

                    for (pair in items) {
                        if (pair.first == identifier) {
                            pair.second.run(url, CancellationException())
                        }
                        else remainingItems.add(pair)
                    }

                    if (remainingItems.isNotEmpty()) remainingItems else {
                        toCancel.add(url)
                        null
                    }
                }
            }
        }
        // Called once with the URLs collected above; the set is empty when every URL is still
        // wanted by another edition.
        enqueuer.cancel(toCancel)
    }

    /**
     * The unique work name is tied to the identifier, and KEEP means a request for an edition with
     * a pending or running job is dropped. User downloads ask to be expedited and fall back to
     * ordinary work once the quota is used up.
     */
    fun prefetch(identifier: String, downloadMethod: DownloadMethod) {
        synchronized(downloadingIdentifiers) {
            if (downloadingIdentifiers.contains(identifier)) return
        }

        val request = OneTimeWorkRequest.Builder(FeedAssetsDownload::class.java)
            .setInputData(FeedAssetsDownload.inputData(identifier, downloadMethod))
        if (downloadMethod == DownloadMethod.User) {
            request.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        WorkManager.getInstance(App.getContext())
            .enqueueUniqueWork(
                "BoltDownload-$identifier",
                ExistingWorkPolicy.KEEP,
                request.build(),
            )
    }

    fun cancelEditionDownload(identifier: String) {
        App.getLog().i("Cancelling edition download '%s'.", identifier)
        App.getAnalytics().trackEditionDownloadCancelled(identifier)

        cancelDownload(identifier)
    }

    /**
     * Removing the last-read date makes a later download count as new. The work name must match
     * the one built in prefetch. The edition stays in downloadedIdentifiers.
     */
    fun cancelDownload(identifier: String) {
        removeLastReadDate(identifier)
        WorkManager.getInstance(App.getContext())
            .cancelUniqueWork("BoltDownload-$identifier")
    }

    /**
     * A cached value wins. Otherwise, for a downloading or downloaded edition, the call blocks on
     * the feed fetch and counts assets already in the cache. For example, 3 of 4 cached gives 3/4,
     * and an empty asset set gives 0/1. Only these results are cached; a fetch failure returns 0/1
     * uncached, so the next call tries again.
     */
    fun progress(identifier: String): DownloadProgress {
        val downloading = identifier in downloadingIdentifiers
        return cachedProgress[identifier] ?: try {
            if (downloading || identifier in downloadedIdentifiers) {
                val assets = assetsFor(identifier).get()
                if (assets.isNullOrEmpty()) {
                    DownloadProgress(downloading, 0, 1)
                } else {
                    val downloaded = assets.count { downloader.cache.isInCache(it) }
                    DownloadProgress(downloading, downloaded, assets.size)
                }.also { cachedProgress[identifier] = it }
            } else DownloadProgress(downloading, 0, 1)
        } catch (e: Throwable) {
            DownloadProgress(downloading, 0, 1)
        }.also {
            if (it.isDownloading) {

            }
        }
    }

    /**
     * Updates the cache and the downloading set together, then broadcasts EditionUpdate locally
     * with the values in a Bundle.
     */
    internal fun updateProgress(identifier: String, progress: DownloadProgress) {
        cachedProgress[identifier] = progress

        if (progress.isDownloading) downloadingIdentifiers.add(identifier)
        else downloadingIdentifiers.remove(identifier)

        AppBroadcastReceiver.sendBroadcast(
            LocalBroadcastManager.getInstance(App.getContext()),
            AppBroadcastReceiver.Action.EditionUpdate,
            progress.toBundle(identifier)
        )
    }

    /**
     * The defaults describe an idle edition at 0 of 1, so getProgress gives 0.0 rather than
     * dividing by zero.
     */
    data class DownloadProgress(
        val isDownloading: Boolean = false,
        val assetsDownloaded: Int = 0,
        val assetsToDownload: Int = 1,
        val downloadError: String? = null
    ) {

        fun getProgress() = assetsDownloaded.toDouble() / assetsToDownload

        fun toBundle(identifier: String): Bundle {
            val bundle = Bundle()
            bundle.putString(IdentifierKey, identifier)
            bundle.putBoolean(DownloadingKey, isDownloading)
            bundle.putDouble(ProgressKey, getProgress())
            bundle.putString(DownloadErrorKey, downloadError)
            return bundle
        }
    }

    /**
     * Same fetch as assetsAnd304For with the not-changed flag dropped.
     */
    fun assetsFor(identifier: String): ListenableFuture<Set<HttpUrl>> {
        return Futures.transform(
            assetsAnd304For(identifier),
            { it.first },
            MoreExecutors.directExecutor()
        )
    }

    /**
     * The future fails on a fetch error, an EMPTY response or an unsuccessful response. Otherwise
     * it holds the feed's own URL plus every story prefetch URL that parses as an HTTP URL;
     * strings that fail to parse are dropped.
     */
    fun assetsAnd304For(identifier: String): ListenableFuture<Pair<Set<HttpUrl>, Boolean>> {
        return CallbackToFutureAdapter.getFuture { completer ->
            StoriesFeed.fetch(identifier) { response ->

                if (response.error != null) {
                    completer.setException(response.error)
                    return@fetch
                }

                if (response == StoriesFeed.Response.EMPTY) {
                    completer.setException(Exception("no feed found"))
                    return@fetch
                }

                if (!response.isSuccessful) {
                    completer.setException(Exception("storiesFeedResponse not successful"))
                    return@fetch
                }

                val urls = mutableSetOf<HttpUrl>()

                response.url?.let {
                    urls.add(it)
                }

                for (story in response.storyList) {
                    for (urlString in story.getPrefetchURLs()) {
                        WebServer.isProxyUrl(urlString)
                        val url = urlString.toHttpUrlOrNull()
                        if (url != null) {
                            urls.add(url)
                        }
                    }
                }

                // The flag is true when the feed reports no change since the last fetch.
                completer.set(Pair(urls, !response.hasChanged()))

            }
        }
    }

    /**
     * Stops protecting these editions' assets at the next garbage collection. Their last-read
     * dates and cached feed files are left in place.
     */
    fun markAllowForGarbageCollection(identifiers: Collection<String>) {
        downloadedIdentifiers.removeAll(identifiers)
        writeToDisk()
        identifiers.forEach {
            editionUserStateMap.remove(it)
        }
        writeUserStatetoDisk()
    }

    /**
     * Cancels the job first, then removes the edition from both stores, deletes its cached feed
     * file, broadcasts a reset progress and collects assets that are no longer needed.
     */
    fun undownload(identifier: String) {
        App.getLog().i("Removing edition '%s'.", identifier)
        App.getAnalytics().trackEditionDeleted(identifier)

        cancelDownload(identifier)
        downloadedIdentifiers.remove(identifier)
        writeToDisk()
        editionUserStateMap.remove(identifier)
        writeUserStatetoDisk()
        deleteAtom(identifier)
        updateProgress(identifier, DownloadProgress())
        runGarbageCollection()
    }

    /**
     * Cancels the jobs for editions still reporting progress, then resets each downloaded edition
     * before clearing both stores in one write each.
     */
    fun undownloadAll() {
        App.getLog().i("Removing all editions.")
        App.getAnalytics().trackDeleteAllEditions()

        synchronized(downloadingIdentifiers) {
            for (identifier in downloadingIdentifiers) {
                cancelDownload(identifier)
            }
        }
        synchronized(downloadedIdentifiers) {
            for (identifier in downloadedIdentifiers) {
                deleteAtom(identifier)
                updateProgress(identifier, DownloadProgress())
            }
        }
        downloadedIdentifiers.clear()
        writeToDisk()
        editionUserStateMap.clear()
        writeUserStatetoDisk()
        runGarbageCollection()
    }

    /**
     * Deletes only the cached copy of the edition's feed document. Nothing happens if the catalog
     * has no feed or the feed URL does not parse, and IO or security errors are ignored.
     */
    private fun deleteAtom(identifier: String) {
        App.getCatalogFeed().getFeedByFeedIdSynchronously(identifier)?.also { feed ->
            feed.url?.let { urlStr ->
                urlStr.toHttpUrlOrNull()?.also { url ->
                    try {
                        App.getDownloader().cache.cacheFileFor(url).delete()
                    } catch (e: IOException) {
                    } catch (e: SecurityException) {
                    }
                }
            }
        }
    }

    /**
     * Copies the identifiers into JSON while holding the set's lock, then writes outside the lock.
     * The order follows the set, which keeps load order because init builds it from a
     * LinkedHashSet.
     */
    private fun writeToDisk() {
        val downloadedListJSON = JSONArray()
        synchronized(downloadedIdentifiers) {
            for (identifier in downloadedIdentifiers) {
                downloadedListJSON.put(identifier)
            }
        }
        db.writeAtomically(downloadedListJSON.toString().toByteArray())
    }

    /**
     * Runs off the calling thread. With a positive period, any edition whose last-read date is
     * older than the period is removed; for example, with a 30-day period, an edition last opened
     * 31 days ago is removed. The user-state file is rewritten once at the end only if something
     * changed. The keep set is then built from the editions that remain.
     */
    fun runGarbageCollection() {
        App.INSTANCE.backgroundExecutor.execute {
            if (TimeUtils.isPositive(autoArchivePeriod)) {
                var changed = false
                lastRead.map.keys.forEach { editionId ->
                    getLastReadDate(editionId)?.let { lastRead ->
                        if (TimeUtils.hasElapsedAmountSinceInstant(autoArchivePeriod, lastRead.toInstant())) {
                            val period = autoArchivePeriod
                            App.getLog().i(
                                "Edition '%s' hasn't been opened for %s; scheduling deletion.",
                                editionId,
                                period.toString()
                            )
                            cancelDownload(editionId)
                            downloadedIdentifiers.remove(editionId)
                            writeToDisk()
                            editionUserStateMap.remove(editionId)
                            updateProgress(editionId, DownloadProgress())
                            App.getAnalytics().trackEditionAutoArchived(editionId)
                            changed = true
                        }
                    }
                }
                if (changed) writeUserStatetoDisk()
            }
            // Snapshot under the lock so the loop does not iterate a set that other threads
            // change, and so indices stay fixed for the lookup below.
            val identifiers = synchronized(downloadedIdentifiers) {
                downloadedIdentifiers.toList()
            }
            val futures = ArrayList<ListenableFuture<Set<HttpUrl>>>(identifiers.size)
            for (identifier in identifiers) {
                futures.add(assetsFor(identifier))
            }
            // successfulAsList keeps the position of each input and puts null where a feed fetch
            // failed, so list[i] belongs to identifiers[i].
            val future = Futures.successfulAsList(futures)
            val transformed =
                Futures.transformAsync(future, { list: List<Set<HttpUrl>?>? ->
                    val urls = mutableSetOf<HttpUrl>()
                    urls.addAll(forceKeepList)
                    for (i in list!!.indices) {
                        val set = list[i]
                        // An edition whose feed could not be fetched adds nothing, so its assets
                        // are not kept by this run.
                        if (set != null) {
                            urls.addAll(set)
                        } else {
                            App.getLog().i("GC will clear not found %s", identifiers[i])
                        }
                    }
                    Futures.immediateFuture(urls)
                }, MoreExecutors.directExecutor())

            // The keep set is handed to the collector callback on the background executor.
            Futures.addCallback(
                transformed, garbageCollectionCallback(this),
                App.INSTANCE.backgroundExecutor
            )
        }

    }

    /**
     * Both properties read their value by key from the map, and a missing key throws on access.
     * Instances built in this class always put both keys.
     */
    data class EditionUserState(val map : Map<String, Any?>) {
        val storyURL: String? by map
        val partition: String? by map
    }

    companion object {
        const val AUTO_ARCHIVE_PREFERENCE_KEY =
            "com.altero.pugpigbolt.domain.EditionLibrary.AUTO_ARCHIVE_PREFERENCE_KEY"
        const val LAST_READ_PREFERENCE_KEY =
            "com.altero.pugpigbolt.domain.EditionLibrary.LAST_READ_PREFERENCE_KEY"

        const val IdentifierKey = "editionId"
        const val DownloadingKey = "downloading"
        const val ProgressKey = "progress"
        const val DownloadErrorKey = "downloadError"

    }

    /**
     * A missing db file counts as an empty list. LinkedHashSet keeps the file's order and drops
     * duplicate identifiers. The enqueuer is started only after this set exists, because its
     * callbacks may use it.
     */
    init {
        downloadedIdentifiers = Collections.synchronizedSet(
            JSONUtils.parseArray(
                try {
                    db.readText()
                } catch (_: FileNotFoundException) {
                    "[]"
                }
            ).run {
                LinkedHashSet<String>(length()).apply {
                    for (i in 0..<length()) {
                        optString(i)?.also(::add)
                    }
                }
            }
        )
        enqueuer.start()

    }
}
