/*
 * Runs HttpRequests over HttpsURLConnection on config.executor and posts the outcome to callbacks
 * on the main thread. send stamps the attempt's start time and hands execute to the executor.
 * execute writes headers and body, reads the response and picks success or failure by status code.
 * Thrown exceptions drive retries: connect and host-resolution failures wait in a queue until
 * drainQueue runs, while other errors retry after a growing delay. Both kinds stop once retryCount
 * reaches 8. Retry state lives in request.meta, which each retry replaces with a copy holding a
 * higher retryCount.
 */
package com.velsarix.android.http

import android.os.Handler
import android.os.Looper
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.extensions.DateExtensions
import com.velsarix.android.networking.ConnectionListener
import com.velsarix.android.networking.NetworkMonitor
import java.io.InputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.Date
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import kotlin.math.abs
import kotlin.math.floor

class RequestExecutor(
    private val config: HttpConfig
) : HttpClient,
    ConnectionListener {
    companion object {
        const val DEFAULT_ATTEMPTS = 0
    }

    init {
        // Registers with the network monitor's debouncer so this instance receives
        // ConnectionListener calls.
        NetworkMonitor.debouncer.subscribers.add(this)
    }

    /**
     * Holds retries for requests that could not reach the network. ConcurrentLinkedQueue lets the
     * worker thread offer while another thread polls.
     */
    private val queue = ConcurrentLinkedQueue<Runnable>()

    /**
     * Empties the queue one runnable at a time through PNHelpers.runOnMainThread. Each runnable
     * raises retryCount and calls send, which moves the network work back to the executor.
     */
    override fun drainQueue() {
        while (true) {
            val runner = queue.poll() ?: break
            PNHelpers.runOnMainThread(runner)
        }
    }

    /**
     * Every request gets JSON Content-Type and Accept headers plus the configured timeouts. If the
     * URL does not yield an HTTPS connection, the cast throws ClassCastException, which execute's
     * catch handles as a timed retry.
     */
    private fun openConnection(request: HttpRequest): HttpsURLConnection =
        (URL(request.url).openConnection() as HttpsURLConnection).apply {
            requestMethod = request.method.value
            readTimeout = config.readTimeout
            connectTimeout = config.connectTimeout
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
        }

    private fun execute(
        request: HttpRequest,
        completion: (body: String, statusCode: Int, contentId: String?) -> Unit,
        failure: (err: Exception) -> Unit
    ) {
        var connection: HttpsURLConnection? = null
        try {
            connection = openConnection(request)
            if (request.headers.isNotEmpty()) {
                for ((key, value) in request.headers) {
                    connection.addRequestProperty(key, value)
                }
            }

            // The body is written before connect(). Without a body only the method and headers are
            // sent.
            request.body?.let { body ->
                RequestBodyWriter.write(connection, body)
            }
            connection.connect()

            val statusMessage = connection.responseMessage
            val statusCode = connection.responseCode
            val headerMap = connection.headerFields

            // For error statuses getInputStream throws, so the error stream supplies the body
            // instead. If neither stream is available, the response body is null.
            val body = if (connection.doInput) {
                val inputStream: InputStream? = try {
                    connection.inputStream
                } catch (err: Exception) {
                    connection.errorStream
                }
                inputStream?.let { StreamReader.read(it) }
            } else null

            val response = HttpResponse(
                request = request,
                statusCode = statusCode,
                status = statusMessage,
                responseHeaders = headerMap,
                responseBody = body
            )

            // Only 200, 202, 204 and 304 count as success. Any other status, such as 201 or 404,
            // goes to failure with no retry.
            if (statusCode == HttpURLConnection.HTTP_OK ||
                statusCode == HttpURLConnection.HTTP_ACCEPTED ||
                statusCode == HttpURLConnection.HTTP_NO_CONTENT ||
                statusCode == HttpURLConnection.HTTP_NOT_MODIFIED
            ) {
                // A missing body becomes an empty string, as for a 204.
                val output = body?.content ?: ""
                config.mainThread.handler.post {
                    // The ETag header is passed as the third callback argument, contentId.
                    completion(output, response.statusCode, connection.getHeaderField("etag"))
                }
            } else {
                val err = "Failed request. $statusCode - $statusMessage"
                LoggerHolder.logger.error(err)
                config.mainThread.handler.post {
                    failure(RuntimeException(err))
                }
            }
        } catch (err: Exception) {
            // Failures to connect or resolve the host wait in the queue for drainQueue instead of
            // retrying on a timer.
            if (err is ConnectException || err is UnknownHostException) {
                val msg =
                    "Could not establish network connection. Thrown from ${err::class.java.name}"
                // retryCount starts at 0 and each retry adds 1, so a request makes at most 9
                // attempts before failure is called.
                if (request.meta.retryCount < 8) {
                    LoggerHolder.logger.warn(msg)
                    queue.offer { retryRequest(request, completion, failure) }
                } else {
                    LoggerHolder.logger.error(msg)
                    config.mainThread.handler.post { failWithException(failure, err) }
                }
            } else {
                val msg = "Error encountered during network request. ${err::class.java.name} " +
                        "${err.message ?: "Unknown request error"}"
                if (request.meta.retryCount < 8) {
                    LoggerHolder.logger.warn(msg)
                    // The retry is scheduled from the main thread, and scheduleRetry then delays
                    // the actual resend.
                    config.mainThread.handler.post { scheduleRetry(request, completion, failure) }
                } else {
                    LoggerHolder.logger.error(msg)
                    config.mainThread.handler.post { reportException(failure, err) }
                }
            }
        } finally {
            // Runs on every path, including those that schedule a retry; each retry opens a fresh
            // connection.
            connection?.disconnect()
        }
    }

    private fun retryRequest(
        request: HttpRequest,
        completion: (body: String, statusCode: Int, contentId: String?) -> Unit,
        failure: (err: Exception) -> Unit
    ) {
        // RequestMeta is immutable, so the raised count is stored by replacing meta with a copy.
        request.meta = request.meta.copy(retryCount = request.meta.retryCount + 1)
        send(request, completion, failure)
    }

    private fun scheduleRetry(
        request: HttpRequest,
        completion: (body: String, statusCode: Int, contentId: String?) -> Unit,
        failure: (err: Exception) -> Unit
    ) {
        request.meta = request.meta.copy(retryCount = request.meta.retryCount + 1)
        // Linear backoff of 200ms per retry. retryCount 1 gives 200ms, 3 gives
        // floor(600.0000000000001) = 600ms, and 8 gives 1600ms.
        val delay = floor(request.meta.retryCount * 0.2 * 1000).toInt()
        LoggerHolder.logger.debug("Re-attempting request execution after ${delay}ms. ${request.url}")
        // The delayed resend runs on the main looper, and send then moves the work back to the
        // executor.
        Handler(Looper.getMainLooper()).postDelayed(
            { sendNow(request, completion, failure) },
            delay.toLong()
        )
    }

    private fun sendNow(
        request: HttpRequest,
        completion: (body: String, statusCode: Int, contentId: String?) -> Unit,
        failure: (err: Exception) -> Unit,
    ) {
        send(request, completion, failure)
    }

    override fun send(
        request: HttpRequest,
        onSuccess: (body: String, statusCode: Int, contentId: String?) -> Unit,
        onFailure: (err: Exception) -> Unit
    ) {
        // Get the attempt # before it's incremented
        val attempt = request.meta.retryCount + 1

        // Reset on every attempt, so the Closed log reports only this attempt's duration.
        request.meta = request.meta.copy(startTime = Date())

        LoggerHolder.logger.verbose("[e ${request.id}-$attempt] Opening ${request.url}")

        try {
            // execute blocks on network I/O, so it runs on the configured executor rather than on
            // the caller's thread.
            config.executor.execute {
                execute(request, onSuccess, onFailure)

                // Logged after execute returns, when the callbacks have only been posted and may
                // not have run yet. Elapsed milliseconds are divided by 1000 and printed to two
                // places, so 1534ms shows as 1.53.
                LoggerHolder.logger.verbose(
                    "[e ${request.id}-$attempt] Closed (${
                        String.format("%.2f",
                            request.meta.startTime?.let {
                                abs(DateExtensions.elapsed(it, TimeUnit.MILLISECONDS, Date())).toDouble() / 1000
                            } ?: 0.0
                        )
                    }s) ${request.url}"
                )
            }
        } catch (err: Exception) {
            // Only errors from handing the task to the executor land here. They are logged and
            // neither callback is invoked.
            LoggerHolder.logger.error(err.stackTraceToString())
        }
    }

    /**
     * Both this and reportException simply pass the exception to failure.
     */
    private fun failWithException(failure: (err: Exception) -> Unit, err: Exception) =
        failure(err)

    private fun reportException(failure: (err: Exception) -> Unit, err: Exception) =
        failure(err)
}
