/*
 * Downloads a URL through a disk Cache first and the network second, and hands the result to a
 * callback. download looks the request up on an executor, then decides from the entry's freshness,
 * its no-cache directive, the request's Cache-Control and the CachePolicy whether to serve the
 * stored copy or wait for the network. fetchFromNetwork sends a conditional request built from the
 * cached Etag or Last-Modified. It stores fresh answers, rewrites the cached entry on a 304, and
 * can race the call against a timer on a shared HandlerThread. Every result passes through
 * logAndCallback, which logs a one-letter cache state and the elapsed time.
 */
package com.altero.pugpigbolt.net

import android.os.Handler
import android.os.HandlerThread
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.util.IRunnableWith2
import java.io.File
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.nio.channels.FileChannel
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.Headers.Companion.headersOf
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okhttp3.internal.http.StatusLine

private const val LOG_TAG = "NewDownloader"

class NewDownloader(
	client: OkHttpClient,
	val cache: Cache,
	val additionalHeaders: Headers,
	val cookieHandler: DownloaderCookieManager
) {

	private val fetchCacheExecutor = App.backgroundExecutor
	private val client: OkHttpClient

	init {
		// OkHttp's own cache is switched off, so Cache is the only cache layer and conditional
		// headers come only from fetchFromNetwork.
		this.client = client.newBuilder()
			.cache(null)
			.connectTimeout(10, TimeUnit.SECONDS)
			.writeTimeout(10, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build()
		// These limits are raised above OkHttp's dispatcher defaults, so many downloads to one
		// host can be in flight at once.
		this.client.dispatcher.maxRequestsPerHost = 100
		this.client.dispatcher.maxRequests = 100
	}

	fun download(urlString: String, callback: IRunnableWith2<Response?, Exception?>) =
		download(urlString, emptyHeaders, callback)

	fun download(
		urlString: String,
		requestHeaders: Headers,
		callback: IRunnableWith2<Response?, Exception?>
	) = download(
		urlString,
		requestHeaders,
		cachePolicy = CachePolicy.HTTP_STANDARD,
		callback = callback
	)


	fun download(
		urlString: String,
		requestHeaders: Headers,
		cachePolicy: CachePolicy,
		callback: IRunnableWith2<Response?, Exception?>
	) = download(
		urlString,
		requestHeaders,
		cachePolicy,
		timeout = Timeout.distantFuture,
		callback = callback
	)

	fun download(
		urlString: String,
		requestHeaders: Headers,
		cachePolicy: CachePolicy,
		timeout: Timeout,
		callback: IRunnableWith2<Response?, Exception?>,
	) = download(
		urlString,
		requestHeaders,
		cachePolicy,
		timeout,
		callback,
		asyncRevalidationCallback = null
	)


	/**
	 * A string that cannot be parsed reaches the callback as an IllegalArgumentException, and no
	 * cache lookup or request is made.
	 */
	fun download(
		urlString: String,
		requestHeaders: Headers,
		cachePolicy: CachePolicy,
		timeout: Timeout,
		callback: IRunnableWith2<Response?, Exception?>,
		asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>?
	) {
		val url = urlString.toHttpUrlOrNull()

		when (url) {
			null -> callback.run(null, IllegalArgumentException("String failed to convert to HTTP URL"))
			else -> download(url, requestHeaders, cachePolicy, timeout, callback, asyncRevalidationCallback)
		}
	}

	/**
	 * completion receives one response or error. asyncRevalidationCallback, when given, receives a
	 * network reply that arrives after the timeout has already sent completion its result.
	 */
	fun download(
		url: HttpUrl,
		requestHeaders: Headers = emptyHeaders,
		cachePolicy: CachePolicy = CachePolicy.HTTP_STANDARD,
		timeout: Timeout = Timeout.distantFuture,
		completion: IRunnableWith2<Response?, Exception?>,
		asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null
	) {
		val request = Request.Builder()
			.url(url)
			.headers(requestHeaders)
			.build()

		val startNanos = System.nanoTime()
		// Set before each path calls back: N means nothing cached, C a cached copy served, R a
		// network answer awaited despite a cached entry, and F a stale copy served after the
		// network failed.
		var cacheState = "?"
		val logAndCallback = IRunnableWith2<Response?, Exception?> { response, e ->
			val endNanos = System.nanoTime()
			val elapsedSeconds = (endNanos - startNanos) / 1_000_000_000.0
			if (e != null) {
				App.log.d("$LOG_TAG - Download %s %s %.3fs, error: %s", url, cacheState, elapsedSeconds, e.localizedMessage)
			}
			else {
				App.log.d("$LOG_TAG - Download %s %s %.3fs", url, cacheState, elapsedSeconds)
			}
			completion.run(response, e)
		}

		fetchFromCache(request, IRunnableWith2 { cacheResponse, _ ->
			if (cacheResponse != null) {
				val now = Date()
				// wasStaleAt compares the response's age with its max-age, or with its
				// Expires-minus-Date lifetime. An age of zero also counts as stale.
				val staleTimestamp = cacheResponse.first.wasStaleAt(now)

				// The network is awaited when the entry says no-cache, when the policy refuses it,
				// or when the request forbids a cached answer (no-cache, no-store or max-age=0).
				// With either CachePolicy, a stale entry lands here.
				if (cacheResponse.first.cacheControl.noCache || !cachePolicy.canServe(staleTimestamp) || !request.canServeCached()) {
					cacheState = "R"
					// A cached response exists here, so the timeout is passed on
					fetchFromNetwork(request, timeout, IRunnableWith2 { networkResponse, e ->
						when (networkResponse) {
							// A null response means a network failure or the timer firing. With
							// STALE_FALLBACK the cached copy is served; otherwise it is closed and
							// the error is passed on.
							null -> if (cachePolicy.canServeIfError) {
								cacheState = "F"
								logAndCallback.run(cacheResponse.first, null)
							}
							else {
								cacheResponse.first.closeQuietly()
								logAndCallback.run(null, e!!)
							}
							else -> {
								// The cached copy is closed because the network answer, fresh or
								// rebuilt from a 304, replaces it.
								cacheResponse.first.closeQuietly()
								logAndCallback.run(networkResponse, null)
							}
						}
					}, cacheResponse, asyncRevalidationCallback)
				}
				else {
					// We should revalidate the cached response async
					// passing it along to the async callback with a timeout of distantFuture.
					if (cachePolicy.shouldRevalidate(staleTimestamp)) {
						fetchFromNetwork(request, Timeout.distantFuture, asyncRevalidationCallback ?: IRunnableWith2 { networkResponse, _ ->
							networkResponse?.closeQuietly()
						}, cacheResponse)
					}
					cacheState = "C"
					// The completion gets the cached response still open and must close it.
					logAndCallback.run(cacheResponse.first, null)
				}
			}
			else {
				// No cache
				cacheState = "N"
				// cacheResponse is left null, so no conditional headers are sent and a 304 cannot
				// take the update path.
				fetchFromNetwork(request, Timeout.distantFuture, logAndCallback)
			}
		})
	}

	/**
	 * The lookup runs on fetchCacheExecutor, so the callback and all of download's branching run
	 * on that executor's thread. On a miss the callback gets null plus an error, which download
	 * ignores.
	 */
	private fun fetchFromCache(request: Request, callback: IRunnableWith2<Pair<Response, FileChannel>?, Exception?>) {
		fetchCacheExecutor.execute {
			val cachedResponse = cache.fetch(request)
			if (cachedResponse != null) {
				callback.run(cachedResponse, null)
			}
			else {
				callback.run(null, IOException("not in cache"))
			}
		}
	}

	/**
	 * This method should only be called with a timeout when there's something in the cache.
	 * If there is no cache, then there is no value in timing out.
	 */
	private fun fetchFromNetwork(
		request: Request,
		timeout: Timeout,
		callback: IRunnableWith2<Response?, Exception?>,
		cacheResponse: Pair<Response, FileChannel>? = null,
		asyncRevalidationCallback: IRunnableWith2<Response?, Exception?>? = null,
	) {
		val cachedHeaders = cacheResponse?.first
		val cachedBody = cacheResponse?.second

		// Copy the stale response body to a temporary file so we can re-use it later
		val staleBodyTempFile = File.createTempFile("stale_body", null)
		// transferTo with an explicit position copies the whole stored file, status line and
		// headers included, without moving the channel's position. The cached response can
		// therefore still be read, and Cache.update skips that head. The copy is taken before the
		// request because a 304 update replaces the cache file.
		cachedBody?.let {
			staleBodyTempFile.outputStream().use { outputStream ->
				it.transferTo(0L, Long.MAX_VALUE, outputStream.channel)
			}
		}

		// Guarded by the handler's monitor. Whichever of the timer and the network reply sets it
		// first delivers to callback.
		var finished = false

		// A timer is armed only when a real timeout is given and a cached response exists to fall
		// back on.
		val handler = when {
			timeout == Timeout.distantFuture -> null
			cachedHeaders == null -> null
			else -> Handler(handlerThread.looper)
		}

		handler?.postDelayed(
			{
				synchronized(handler) {
					if (finished) {
						return@postDelayed
					}
					finished = true
				}
				callback.run(null, IOException("timed-out"))
			},
			timeout.millis
		)

		val requestBuilder = request.newBuilder()
		// Etag takes precedence; If-Modified-Since is sent only when there is no Etag.
		val etag = cachedHeaders?.headers?.get("Etag")
		val lastModified = cachedHeaders?.headers?.get("Last-Modified")

		if (!etag.isNullOrEmpty()) {
			requestBuilder.header("If-None-Match", etag)
		}
		else if (!lastModified.isNullOrEmpty()) {
			requestBuilder.header("If-Modified-Since", lastModified)
		}

		val cookieHeader = cookieHandler.getCookie(request.url.toString())
		if (!cookieHeader.isNullOrEmpty()) {
			requestBuilder.header("Cookie", cookieHeader)
		}

		// The raw response is consumed by cache.store or cache.update, and the callback gets the
		// response these return. store hands back a response it may not cache unchanged.
		enqueueCall(requestBuilder.build(), IRunnableWith2 { networkResponse, error ->
			val consumeResult = networkResponse?.run {
				DownloadTrace.didDownload(request.url, request.headers, code, body!!.contentLength())

				// Bot signals handling
				App.analytics.trackBotSignals(headers["x-pugpig-bot-signals"])

				// A 304 counts as a refresh only when a cached entry was sent with the request.
				// Any other case goes through store.
				if (code != HttpURLConnection.HTTP_NOT_MODIFIED || cachedHeaders == null) {
					App.log.v("$LOG_TAG - Fresh response for %s - storing response in cache.", request.url)
					processHeadersFromResponse(this)
					cache.store(this, this.request)
				}
				else {
					// The stale copy supplies the body of the rewritten entry. cache.update keeps
					// the cached status line, merges in the 304's headers and marks the result
					// is304.
					staleBodyTempFile.inputStream().use { cachedBodyStream ->
						App.log.v("$LOG_TAG - Response not modified for %s. Updating cache with stale response.", request.url)
						cache.update(StatusLine.get(cachedHeaders), cachedHeaders.headers, cachedBodyStream, this, this.request)
					}
				}
			}

			// Either use the provided error, or the result of consumeResult (if available)
			val e: Exception? = error ?: consumeResult?.exceptionOrNull()?.let {
				if (it is Exception) it else null
			}
			val response: Response? = consumeResult?.getOrNull()

			if (handler != null) {
				// Cancels the pending timer. If the timer already ran, finished sends the late
				// reply to asyncRevalidationCallback or closes it.
				handler.removeCallbacksAndMessages(null)
				val localFinished: Boolean
				// The timeout may already have fired and delivered its result.
				synchronized(handler) {
					localFinished = finished
					finished = true
				}
				if (!localFinished) {
					// Timeout has not expired
					callback.run(response, e)
				}
				else if (asyncRevalidationCallback != null) {
					// Timeout has expired and we have an asyncRevalidationCallback
					asyncRevalidationCallback.run(response, e)
				}
				else {
					// Timeout has expired and we do not have an asyncRevalidationCallback
					response?.closeQuietly()
				}
			}
			else {
				// No Timeout
				callback.run(response, e)
			}

			staleBodyTempFile.delete()
		})
	}

	private fun enqueueCall(request: Request, callback: IRunnableWith2<Response?, Exception?>) {
		App.log.v("$LOG_TAG - Enqueuing request %s", request.url)
		// additionalHeaders are appended rather than replacing ones already on the request, so a
		// name may appear twice.
		val headers = request.headers.newBuilder().addAll(additionalHeaders).build()
		val requestWithHeaders = request.newBuilder()
			.headers(headers)
			.build()

		client.newCall(requestWithHeaders).enqueue(object : Callback {
			override fun onResponse(call: Call, response: Response) {
				App.log.v("$LOG_TAG - Response successful for %s", request.url)
				callback.run(response, null)
			}

			override fun onFailure(call: Call, e: IOException) {
				App.log.v("$LOG_TAG - Response failed for %s %s", request.url, e.localizedMessage)
				// Report OkHttp's "timeout" failure as an InterruptedIOException
				val error = if (e.localizedMessage == "timeout")
					InterruptedIOException("The request timed out.")
				else e
				callback.run(null, error)
			}
		})
	}

	/**
	 * Only called on the store path, so cookies set on a 304 that refreshes a cached entry are not
	 * recorded.
	 */
	private fun processHeadersFromResponse(response: Response) =
		cookieHandler.put(response.request.url.toUri(), response.headers.toMultimap())


	/**
	 * One HandlerThread, shared by all instances, is started when the class loads. Timer runnables
	 * run on it, so callback may be invoked from that thread.
	 */
	companion object {
		private val handlerThread = HandlerThread("DownloaderTimeoutsHandlerThread")
		init {
			handlerThread.start()
		}
		private val emptyHeaders = headersOf()
	}
}
