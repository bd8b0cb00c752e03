package com.altero.pugpig.net;

/**
 * Receives the outcome of an AsynchronousDownloader on the main thread.
 */
public interface AsynchronousDownloadCompletionHandler {
    /**
     * @param response the response, or null when no connection was made
     * @param data     the body, or null
     * @param error    null on success; the failure, or a DomainError "HTTP" for a status of 400 or
     *                 more (the response and body are still given)
     */
    void run(URLResponse response, byte[] data, Exception error);
}
