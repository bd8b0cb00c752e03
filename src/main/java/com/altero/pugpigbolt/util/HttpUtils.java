/*
 * Turns a numeric HTTP status into a display string made of the code and a reason phrase.
 */
package com.altero.pugpigbolt.util;

import java.util.Locale;

public final class HttpUtils {
    private HttpUtils() {}

    /**
     * The standard reason phrase for an HTTP status code, e.g. 404 gives "404 Not Found".
     */
    public static String httpStatusFromCode(int code) {
        String reason;
        // Any code without a case falls to the default, so 418 gives "418 HTTP status".
        switch (code) {
            case 200: reason = "OK"; break;
            case 201: reason = "Created"; break;
            case 202: reason = "Accepted"; break;
            case 204: reason = "No Content"; break;
            case 206: reason = "Partial Content"; break;
            case 301: reason = "Moved Permanently"; break;
            case 302: reason = "Found"; break;
            case 303: reason = "See Other"; break;
            case 304: reason = "Not Modified"; break;
            case 307: reason = "Temporary Redirect"; break;
            case 308: reason = "Permanent Redirect"; break;
            case 400: reason = "Bad Request"; break;
            case 401: reason = "Unauthorized"; break;
            case 402: reason = "Payment Required"; break;
            case 403: reason = "Forbidden"; break;
            case 404: reason = "Not Found"; break;
            case 405: reason = "Method Not Allowed"; break;
            case 408: reason = "Request Timeout"; break;
            case 409: reason = "Conflict"; break;
            case 410: reason = "Gone"; break;
            case 429: reason = "Too Many Requests"; break;
            case 500: reason = "Internal Server Error"; break;
            case 501: reason = "Not Implemented"; break;
            case 502: reason = "Bad Gateway"; break;
            case 503: reason = "Service Unavailable"; break;
            case 504: reason = "Gateway Timeout"; break;
            default: reason = "HTTP status"; break;
        }
        // Locale.US keeps the code in ASCII digits whatever the device's default locale.
        return String.format(Locale.US, "%d %s", code, reason);
    }
}
