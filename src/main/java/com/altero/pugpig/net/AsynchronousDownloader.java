/*
 * Runs one HTTP exchange per constructed object on a shared thread pool and reports it back on the
 * main thread. The constructor queues a task that opens a connection from the URLRequest and
 * applies its timeout, cache flag, method, headers and optional body. It then reads the status,
 * the first value of each header and the body. A status of 400 or more still yields the response
 * and the error-stream body alongside a DomainError. Whatever was gathered, including a caught
 * exception, is posted to the handler through the main-looper Handler.
 */
package com.altero.pugpig.net;

import android.os.Handler;
import android.os.Looper;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.DomainError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request on a background thread as soon as it is created, and hands the response, body
 * and error to the completion handler on the main thread.
 */
public class AsynchronousDownloader {

    /**
     * A cached pool makes new threads as needed and reuses idle ones, so concurrent downloads do
     * not queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so the handler runs on the UI thread whichever pool thread
     * finished.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AsynchronousDownloader(final URLRequest request, final AsynchronousDownloadCompletionHandler handler) {
        executor.execute(() -> {
            URLResponse response = null;
            byte[] data = null;
            Exception error = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) request.URL().openConnection();
                // Seconds become milliseconds: the default 60 gives 60000. The same value bounds
                // connecting and each read, not the whole transfer.
                int timeoutMillis = (int) (request.timeoutInterval() * 1000);
                connection.setConnectTimeout(timeoutMillis);
                connection.setReadTimeout(timeoutMillis);
                connection.setUseCaches(request.useCache());
                connection.setRequestMethod(request.httpMethod());
                Dictionary headers = request.allHTTPHeaderFields();
                for (String name : headers.allKeys()) {
                    // A header value that is not a String throws ClassCastException, which is
                    // caught below and reported as the error.
                    connection.setRequestProperty(name, (String) headers.objectForKey(name));
                }
                byte[] body = request.httpBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }

                int status = connection.getResponseCode();
                Dictionary responseHeaders = new Dictionary();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    // The status line comes back under a null key and is skipped; a repeated
                    // header keeps only its first value.
                    if (header.getKey() != null && !header.getValue().isEmpty()) {
                        responseHeaders.setObject(header.getValue().get(0), header.getKey());
                    }
                }
                response = new URLResponse(connection.getURL(), status, responseHeaders);
                // getInputStream throws for error statuses, so their body is read from the error
                // stream, which may be null and then leaves data null.
                InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                if (in != null) {
                    try (InputStream input = in) {
                        data = input.readAllBytes();
                    }
                }
                if (status >= 400) {
                    error = new DomainError("HTTP", status, connection.getResponseMessage(), null);
                }
            } catch (IOException | RuntimeException e) {
                // A failure before the status leaves response null; a failure while reading the
                // body leaves response set but data null.
                error = e;
            } finally {
                if (connection != null) {
                    // Runs on success and failure alike, so the connection is released either way.
                    connection.disconnect();
                }
            }

            // Lambda captures must be effectively final, so the results are copied before posting.
            final URLResponse finalResponse = response;
            final byte[] finalData = data;
            final Exception finalError = error;
            mainHandler.post(() -> handler.run(finalResponse, finalData, finalError));
        });
    }

}
