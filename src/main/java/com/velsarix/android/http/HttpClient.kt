package com.velsarix.android.http

/**
 * Callbacks may touch views, since they run on the main thread.
 */
interface HttpClient {
    /**
     * Sends [request]. At most one callback runs, on the main thread: [onSuccess] with the body,
     * the status code and the response's etag, or [onFailure].
     */
    fun send(
        request: HttpRequest,
        onSuccess: (body: String, statusCode: Int, contentId: String?) -> Unit,
        onFailure: (err: Exception) -> Unit,
    )
}
