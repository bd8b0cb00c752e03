/*
 * Runs one edition's asset download as a WorkManager job: startWork reads the edition identifier
 * and download method from the input data, asks the edition library for the edition's asset URLs,
 * then starts a download trace, an analytics event and progress at zero. Each per-URL callback
 * counts one asset on the library's delegate executor. The last one calls finish, which closes the
 * trace, sends the completed or failed analytics event and posts the final progress. The worker's
 * future completes only after that.
 */
package com.altero.pugpigbolt.work

import android.content.Context
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.EditionLibrary
import com.altero.pugpigbolt.net.DownloadMethod
import com.altero.pugpigbolt.net.DownloadTrace
import com.altero.pugpigbolt.util.IRunnableWith2
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import java.util.concurrent.Executor
import okhttp3.HttpUrl

/**
 * Downloads every asset of one edition (its feed and the stories' prefetch URLs) through the
 * edition library, reporting progress as it goes. Succeeds when all assets arrived; fails with
 * the first error otherwise. Cancelling the work cancels the edition's pending assets.
 */
class FeedAssetsDownload(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {

    /** Who fetches the assets: the edition library. */
    interface Delegate {
        val delegateExecutor: Executor
        fun download(urls: Set<HttpUrl>, identifier: String, downloadMethod: DownloadMethod, delegate: IRunnableWith2<HttpUrl, Throwable?>)
        fun cancel(urls: Set<HttpUrl>, identifier: String)
    }

    override fun startWork(): ListenableFuture<Result> {
        // Without an identifier the job fails at once, with no trace, analytics or progress
        // update.
        val identifier = inputData.getString(KEY_IDENTIFIER) ?: return Futures.immediateFuture(Result.failure())
        // The method travels as its enum name (see inputData below); a missing key falls back to
        // Automatic.
        val method = inputData.getString(KEY_METHOD)?.let { DownloadMethod.valueOf(it) } ?: DownloadMethod.Automatic
        val library = App.getEditionLibrary()

        // The string returned at the end of this block is only the future's debug label; the
        // Result comes from completer.set.
        return CallbackToFutureAdapter.getFuture { completer ->
            Futures.addCallback(library.assetsAnd304For(identifier), object : FutureCallback<Pair<Set<HttpUrl>, Boolean>> {
                override fun onSuccess(result: Pair<Set<HttpUrl>, Boolean>) {
                    val urls = result.first
                    DownloadTrace.startDownload(identifier, method)
                    App.getAnalytics().trackDownloadStarted(identifier, method, method.name)
                    // Progress starts as in progress, 0 of the URL count, before any asset is
                    // requested.
                    library.updateProgress(identifier, EditionLibrary.DownloadProgress(true, 0, urls.size))
                    // Registered before the download starts, so cancelling the work at any later
                    // point cancels this edition's URLs; the listener runs on the cancelling
                    // thread.
                    completer.addCancellationListener({ library.cancel(urls, identifier) }, MoreExecutors.directExecutor())
                    // An empty set finishes at once: done and total are 0, and finish reports the
                    // total as 1, so progress never shows zero of zero.
                    if (urls.isEmpty()) {
                        finish(library, identifier, method, 0, 0, null)
                        completer.set(Result.success())
                        return
                    }
                    // These counters are captured by the callback and changed only inside the
                    // tasks posted to the delegate executor.
                    var done = 0
                    var firstError: Throwable? = null
                    library.download(urls, identifier, method) { _, error ->
                        // Callbacks run on the library's sequential executor, one at a time.
                        library.delegateExecutor.execute {
                            done++
                            if (error != null && firstError == null) firstError = error
                            // With 3 URLs, the first two callbacks post 1 of 3 and 2 of 3; the
                            // third reaches finish with done 3 and total 3.
                            if (done < urls.size) {
                                library.updateProgress(identifier, EditionLibrary.DownloadProgress(true, done, urls.size))
                            } else {
                                finish(library, identifier, method, done, urls.size, firstError)
                                // One failed asset fails the whole job, even when the others
                                // arrived.
                                completer.set(if (firstError == null) Result.success() else Result.failure())
                            }
                        }
                    }
                }

                // No trace was started on this path, so finish is not called; progress shows a
                // stopped download at 0 of 1 with the message.
                override fun onFailure(t: Throwable) {
                    App.getLog().w("FeedAssetsDownload: no assets for %s: %s", identifier, t.message)
                    library.updateProgress(identifier, EditionLibrary.DownloadProgress(false, 0, 1, t.message ?: "failed"))
                    completer.set(Result.failure())
                }
            }, MoreExecutors.directExecutor())
            "FeedAssetsDownload $identifier"
        }
    }

    private fun finish(library: EditionLibrary, identifier: String, method: DownloadMethod, done: Int, total: Int, error: Throwable?) {
        // Ending the trace yields the metrics the analytics events report: bytes and the counts of
        // 200 and 304 responses.
        val metrics = DownloadTrace.endDownload(identifier, method, total)
        val downloaded = metrics.count200s()
        val notModified = metrics.count304s()
        if (error == null) {
            App.getAnalytics().trackDownloadCompleted(identifier, method, metrics.bytes(), total, downloaded, notModified, method.name)
        } else {
            App.getAnalytics().trackDownloadFailed(identifier, method, metrics.bytes(), total, downloaded, notModified, method.name, error.message ?: error.toString())
        }
        // The final progress is marked not in progress; the error text is the message, or the
        // throwable's string when it has none.
        library.updateProgress(identifier, EditionLibrary.DownloadProgress(false, done, maxOf(total, 1), error?.let { it.message ?: it.toString() }))
    }

    companion object {
        private const val KEY_IDENTIFIER = "identifier"
        private const val KEY_METHOD = "downloadMethod"

        /**
         * Callable from Java as a static method; builds the input data that startWork reads back.
         */
        @JvmStatic
        fun inputData(identifier: String, method: DownloadMethod): Data =
            Data.Builder().putString(KEY_IDENTIFIER, identifier).putString(KEY_METHOD, method.name).build()
    }
}
