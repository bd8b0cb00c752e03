package com.altero.pugpigbolt.domain;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.DownloaderUtils;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

/**
 * The catalogue of feeds, read from the config's timelines URL: {"feeds": [feed, ...],
 * "metadata": {...}} with feed entries as {@link FeedReference} describes. The latest load is
 * published through {@link #getState()}.
 */
public class CatalogFeed {
    private static final String TAG = "CatalogFeed";

    /**
     * Loads the catalogue on demand: the first active observer triggers a load when nothing is
     * loaded or loading.
     */
    private final MutableLiveData<FeedResult> state = new MutableLiveData<FeedResult>() {
        @Override
        protected void onActive() {
            // a screen observing the catalogue before anything loaded it gets it loaded
            if (getValue() == null && !isLoading()) update();
        }
    };
    private FeedResult latest;
    /**
     * Guarded by this, together with latest and afterLoad.
     */
    private boolean loading;
    /**
     * Callbacks waiting for a catalogue; publish runs each once and then clears the list.
     */
    private final List<Runnable> afterLoad = new ArrayList<>();

    private synchronized boolean isLoading() {
        return loading;
    }

    public LiveData<FeedResult> getState() {
        return state;
    }

    /** Loads the catalogue, using a fresh cached copy when there is one. */
    public void update() {
        load(Headers.of());
    }

    /** Loads the catalogue from the network, bypassing the cache unless the network fails. */
    public void forceRefresh() {
        load(Headers.of("Cache-Control", "no-cache"));
    }

    /** Passes the feed with that id, or null, once the catalogue has loaded (loading it if needed). */
    public void getFeedByFeedId(String id, IRunnableWith<FeedReference> callback) {
        boolean start;
        // The decision is made under the lock. The callback and the load run outside it, so
        // neither holds the monitor.
        synchronized (this) {
            if (latest == null) {
                afterLoad.add(() -> callback.run(getFeedByFeedIdSynchronously(id)));
                // Starts a load only when none is running; a running load's publish will still run
                // the queued callback.
                start = !loading;
            } else {
                start = false;
            }
        }
        if (latest != null) {
            // A loaded catalogue, success or failure, is answered at once on the caller's thread.
            callback.run(getFeedByFeedIdSynchronously(id));
        } else if (start) {
            update();
        }
    }

    /** The feed with that id in the last loaded catalogue, or null. */
    public synchronized FeedReference getFeedByFeedIdSynchronously(String id) {
        if (latest == null || id == null) return null;
        return latest.fold(feeds -> {
            for (FeedReference feed : feeds) {
                if (id.equals(feed.identifier)) return feed;
            }
            return null;
        }, failure -> null);
    }

    private void load(Headers headers) {
        synchronized (this) {
            loading = true;
        }
        String url = App.getConfig().timeLinesURL.toString();
        // The stale fallback lets a cached copy serve when the network fails.
        App.getDownloader().download(url, headers, CachePolicy.HTTP_STANDARD_STALE_FALLBACK, Timeout.distantFuture, (response, error) -> {
            FeedResult result;
            String body = null;
            if (response != null) {
                try {
                    // A non-success status leaves body null, so it is reported as a load failure.
                    body = response.isSuccessful() ? DownloaderUtils.getBodyFromResponse(response) : null;
                } catch (Exception e) {
                    error = e;
                } finally {
                    response.close();
                }
            }
            if (body == null) {
                String reason = error != null ? error.getLocalizedMessage() : "no catalogue";
                App.getLog().w("%s: failed to load %s: %s", TAG, url, reason);
                // String.valueOf turns a null exception message into "null", so the failure
                // message is never null.
                result = new FeedResult.Failure(new FeedFailure(FeedFailure.Type.LOAD_FAILED, String.valueOf(reason)));
            } else {
                result = parse(JSONUtils.parse(body));
            }
            publish(result);
        });
    }

    /**
     * Fails only when "feeds" is not an array. Non-object entries, and entries whose FeedReference
     * constructor throws IllegalArgumentException, are skipped. An empty array gives Feeds with no
     * feeds, not a failure.
     */
    static FeedResult parse(JSONObject catalogue) {
        JSONArray entries = catalogue.optJSONArray("feeds");
        if (entries == null) {
            return new FeedResult.Failure(new FeedFailure(FeedFailure.Type.LOAD_FAILED, "Malformed catalogue"));
        }
        List<FeedReference> feeds = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) continue;
            try {
                feeds.add(new FeedReference(entry));
            } catch (IllegalArgumentException e) {
                App.getLog().w("%s: skipping feed %d: %s", TAG, i, e.getMessage());
            }
        }
        JSONObject metadata = catalogue.optJSONObject("metadata");
        return new FeedResult.Feeds(feeds, metadata != null ? metadata : new JSONObject());
    }

    private void publish(FeedResult result) {
        List<Runnable> waiting;
        synchronized (this) {
            // A failed load also replaces latest, so later feed lookups answer null until a load
            // succeeds.
            latest = result;
            loading = false;
            waiting = new ArrayList<>(afterLoad);
            afterLoad.clear();
        }
        state.postValue(result);
        // Waiting callbacks run on the downloader's callback thread, outside the lock, and may run
        // before observers get the posted value.
        for (Runnable runnable : waiting) runnable.run();
    }
}
