/*
 * Counts the HTTP traffic of each tracked download in a shared, thread-safe map keyed by download
 * id. startDownload installs fresh counters, and didDownload attributes each response to a
 * download through the initiator headers it carries. endDownload logs and returns the counters it
 * finds without removing them from the map.
 */
package com.altero.pugpigbolt.net;

import com.altero.pugpigbolt.App;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Headers;
import okhttp3.HttpUrl;

public class DownloadTrace {
    /**
     * didDownload reads the download id and the initiating method from headers built on this
     * prefix.
     */
    private static final String triggeringHeadersPrefix = "x-pugpig-download-";
    public static final String triggeringIdentifierHeader = triggeringHeadersPrefix + "feed-initiator";
    public static final String triggeringMethodHeader = triggeringHeadersPrefix + "initiator";

    public static final String botSignalsHeader = "x-pugpig-bot-signals";


    /**
     * Atomic counters let concurrent didDownload calls update one download's totals without
     * locking. Outside the package they can only be read, through the accessors.
     */
    public static class Metrics {
        final AtomicLong bytes = new AtomicLong();
        final AtomicInteger count200s = new AtomicInteger();
        final AtomicInteger count304s = new AtomicInteger();

        public final long bytes() {
            return bytes.get();
        }

        public final int count200s() {
            return count200s.get();
        }

        public final int count304s() {
            return count304s.get();
        }
    }

    static ConcurrentHashMap<String, Metrics> metrics = new ConcurrentHashMap<>();

    public static void startDownload(String id, DownloadMethod method) {
        // Replaces any counters already stored under the same id, so they restart from zero.
        metrics.put(id, new Metrics());
        App.getLog().i("DownloadTrace startDownload %s %s", id, method == null ? "???" : method.name());
    }

    public static void didDownload(HttpUrl url, Headers headers, int httpCode, long bytes) {
        String identifier = headers.get(triggeringIdentifierHeader);
        // Responses without the id header are ignored entirely and not even logged. An id with no
        // started download is logged but counted nowhere.
        if (identifier == null) {
            return;
        }

        String triggeringMethod = headers.get(triggeringMethodHeader);
        if (triggeringMethod == null) {
            triggeringMethod = "???";
        }

        Metrics trace = metrics.get(identifier);
        if (trace != null) {
            // Bytes count only for 200 responses with a positive size. A 200 with -1 bytes still
            // adds to count200s, and a 304 adds to count304s but no bytes; the log shows negative
            // sizes as +0.
            if (httpCode == 200 && bytes > 0) {
                trace.bytes.addAndGet(bytes);
            }
            if (httpCode == 200) {
                trace.count200s.incrementAndGet();
            } else if (httpCode == 304) {
                trace.count304s.incrementAndGet();
            }
        }

        App.getLog().d("DownloadTrace didDownload %s %s %d +%d %s",
                identifier, triggeringMethod, httpCode, Math.max(0, bytes), url.toString());
    }

    public static Metrics endDownload(String id, DownloadMethod method, int count) {
        Metrics trace = metrics.get(id);
        if (trace != null) {
            App.getLog().i("DownloadTrace endDownload %s %s %d bytes %d total %d 200s %d 304s",
                    id, method == null ? "???" : method.name(), trace.bytes.get(), count, trace.count200s.get(), trace.count304s.get());
            return trace;
        }
        else {
            // An unknown id yields a new all-zero Metrics, so callers always get a non-null
            // result. The count argument is used only in the log.
            App.getLog().w("DownloadTrace endDownload %s %s %d total found no metrics",
                    id, method == null ? "???" : method.name(), count);
            return new Metrics();
        }
    }
}
