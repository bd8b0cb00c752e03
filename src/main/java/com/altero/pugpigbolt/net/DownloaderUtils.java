package com.altero.pugpigbolt.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloaderUtils {
    private DownloaderUtils() {}

    /**
     * Reads the whole body as text and closes the response; null when there is no body.
     */
    public static String getBodyFromResponse(Response response) throws IOException {
        // The try-with-resources closes the response, and so its body, even when reading the body
        // throws.
        try (Response r = response) {
            ResponseBody body = r.body();
            return body != null ? body.string() : null;
        }
    }
}
