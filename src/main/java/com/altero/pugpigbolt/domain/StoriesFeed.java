/*
 * Resolves links to stories and downloads story feeds as JSON, handing each result to a callback
 * as a Response. lookUp downloads a URL and reads two response headers that name a feed and a
 * page. It then fetches that feed and looks for the page in it, and falls back to the feed's
 * search URL if it is not there. Every public fetch overload ends in the private fetch, which adds
 * request headers, downloads the feed, and annotates each entry of its "stories" array. The saved
 * feed id skips the network and serves the locally saved stories instead.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.DownloaderUtils;
import com.altero.pugpigbolt.net.ResponseKt;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.IRunnableWith2;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoriesFeed {

    private static final String TAG = "StoriesFeed";

    /**
     * The callback gets either a story with the Response it was found in, or null with
     * Response.EMPTY. Config query params and redirects are applied to the URL before it is
     * downloaded.
     */
    public static void lookUp(String lookUpUrl, IRunnableWith2<Story, Response> callback) {
        String redirectedUrl = App.getConfig().applyRedirects(WebViewHelper.injectConfigQueryParamsForUrl(lookUpUrl));

        App.getDownloader().download(redirectedUrl, (resp, err) -> {
            // A missing response or an unsuccessful status ends the lookup, and no feed fetch is
            // tried.
            if (resp == null || !resp.isSuccessful()) {
                callback.run(null, Response.EMPTY);
                App.getLog().d("%s: lookup failed for %s - failed response", TAG, redirectedUrl);
                return;
            }

            // The server names the story's feed and page in these headers, and the lookup needs
            // both of them.
            String feedName = resp.header("x-pugpig-edition");
            String storyId = resp.header("x-pugpig-page");

            if (TextUtils.isEmpty(feedName) || TextUtils.isEmpty(storyId)) {
                App.getLog().d("%s: lookup failed for %s - reponse is missing required headers", TAG, redirectedUrl);
                callback.run(null, Response.EMPTY);
                return;
            }

            // This goes through the id-based fetch, so the feed is resolved from the catalog, or
            // from saved stories for the saved feed id.
            fetch(feedName, (atomResponse) -> {
                Story story = atomResponse.isSuccessful ? atomResponse.findStory(storyId) : null;
                // The search request passes feedName as the identifier, so stories it returns are
                // annotated as belonging to that feed.
                if (story == null) {
                    // Not in the feed itself, fall back to searching for the story
                    fetch(feedName, App.getSearchUrl(feedName, storyId), CachePolicy.HTTP_STANDARD_STALE_FALLBACK, Timeout.distantFuture, (searchResp) -> {
                        // getFirstArticle skips entries whose URL is empty.
                        Story foundStory = searchResp.getFirstArticle();
                        if (foundStory == null || TextUtils.isEmpty(foundStory.getUrl())) {
                            callback.run(null, Response.EMPTY);
                            App.getLog().d("%s: lookup returned nothing for %s", TAG, lookUpUrl);
                        } else {
                            App.getLog().d("%s: lookup returned successfully for %s", TAG, lookUpUrl);
                            callback.run(foundStory, searchResp);
                        }
                    });
                    // Returning here stops the atom branch below from also running the callback
                    // with a null story.
                    return;
                }
                App.getLog().d("%s: lookup returned response from atom for %s", TAG, lookUpUrl);
                callback.run(story, atomResponse);
            });
        });
    }

    /**
     * The saved-feed branch posts the callback to the background executor, so it runs
     * asynchronously here as well as in the download branch. An id that is not in the catalog
     * gives Response.EMPTY.
     */
    public static void fetch(String feedId, IRunnableWith<Response> callback) {
        if (feedId.equals(StoryManager.getSavedFeedId())) {
            Response response = Response.saved();
            App.INSTANCE.backgroundExecutor.execute(() -> callback.run(response));
        } else {
            App.getCatalogFeed().getFeedByFeedId(feedId, (ref) -> {
                if (ref != null) {
                    fetch(ref, Timeout.distantFuture, callback);
                } else {
                    callback.run(Response.EMPTY);
                }
            });
        }
    }

    /**
     * Uses HTTP_STANDARD_STALE_FALLBACK as the cache policy.
     */
    public static void fetch(FeedReference feedRef, Timeout timeout, IRunnableWith<Response> callback) {
        fetch(feedRef, CachePolicy.HTTP_STANDARD_STALE_FALLBACK, timeout, callback);
    }

    public static void fetch(FeedReference feedRef, CachePolicy cachePolicy, Timeout timeout, IRunnableWith<Response> callback) {

        // A null reference answers with EMPTY at once, on the caller's thread.
        if (feedRef != null) {
            fetch(feedRef.identifier, feedRef.url.toString(), cachePolicy, timeout, callback);
        } else {
            callback.run(Response.EMPTY);
        }
    }

    private static void fetch(String identifier, final String url, CachePolicy cachePolicy, Timeout timeout, IRunnableWith<Response> callback) {

        Headers.Builder headersBuilder = new Headers.Builder();
        // The identifier is sent with the request and is also used below to annotate each story.
        headersBuilder.add("x-pugpig-download-feed-initiator", identifier);

        // The token header is added only when a token is present. Timeline sets are joined with
        // commas, for example {"a","b"} becomes "a,b", in the set's iteration order.
        final String accessToken = App.getAuth().collectionAccessToken;
        if (!TextUtils.isEmpty(accessToken))
            headersBuilder.add("x-pugpig-user-search-token", accessToken);
        final Set<String> timelineSet = App.getTimelineSets();
        if (!timelineSet.isEmpty())
            headersBuilder.add("x-pugpig-user-timeline-set", String.join(",", timelineSet));

        Headers headers = headersBuilder.build();

        App.getDownloader().download(url, headers, cachePolicy, timeout, (resp, err) -> {
            // A transport error is passed on inside the Response so callers can read it from
            // Response.error.
            if (err != null) {
                App.getLog().d("%s: failed to fetch story from %s, reason - %s", TAG, url, err.getLocalizedMessage());
                callback.run(Response.emptyWithError(err));
                return;
            }
            String body = null;
            // Any failure while reading the body is treated the same as a missing body.
            try {
                body = DownloaderUtils.getBodyFromResponse(resp);
            } catch (Throwable ignore) {
            }
            if (body == null) {
                App.getLog().d("%s: failed to fetch stories from %s, reason - no body in response", TAG, url);
                callback.run(Response.EMPTY);
                return;
            }
            JSONObject atomJson = JSONUtils.parse(body);
            JSONArray atomArticles = atomJson.optJSONArray("stories");
            JSONObject atomMetadata = atomJson.optJSONObject("metadata");
            // A missing metadata object is replaced with an empty one, so getMetadata does not
            // return null for parsed feeds.
            atomMetadata = atomMetadata != null ? atomMetadata : new JSONObject();

            // Only a missing "stories" key counts as a failure. An empty array still produces a
            // Response with zero stories.
            if (atomArticles == null) {
                App.getLog().d("%s: failed to fetch stories from %s, reason - empty body", TAG, url);
                callback.run(Response.EMPTY);
                return;
            }

            JSONArray annotedArticles = new JSONArray();

            // optJSONObject yields null for entries that are not objects. Entries for which
            // annotate returns null are dropped, so positions in annotedArticles can differ from
            // those in the source array.
            for (int i = 0; i < atomArticles.length(); i++) {
                JSONObject atomArticle = Story.annotate(atomArticles.optJSONObject(i), identifier, url);
                if (atomArticle != null) {
                    annotedArticles.put(atomArticle);
                }
            }

            // The Response is built whatever the HTTP status was. isSuccessful and the 304 flag
            // let callers tell failed or unchanged feeds apart from fresh content.
            callback.run(new Response(
                    HttpUrl.parse(url),
                    annotedArticles,
                    atomMetadata,
                    resp.receivedResponseAtMillis(),
                    resp.isSuccessful(),
                    ResponseKt.is304(resp)));
            // This logs only after the callback has run.
            App.getLog().d("%s: successfully fetch stories from %s", TAG, url);
        });
    }

    /**
     * Holds one feed result: the annotated story objects, the feed metadata, and the status flags.
     * Stories are wrapped in Story objects only when they are read.
     */
    public static class Response {
        /**
         * A shared instance with no URL, no stories, a timestamp of 0 and isSuccessful false.
         * hasChanged reports true for it.
         */
        public final static Response EMPTY = new Response(null, new JSONArray(), new JSONObject(), 0, false, false);

        private final JSONArray stories;
        private final JSONObject metadata;
        private final long responseTimestamp;
        private final boolean isSuccessful;
        private final boolean is304;
        public final HttpUrl url;
        public final Exception error;

        private Response(HttpUrl url, JSONArray stories, JSONObject metadata, long responseTimestamp, boolean isSuccessful, boolean is304) {
            this(url, stories, metadata, responseTimestamp, isSuccessful, is304, null);
        }

        private Response(HttpUrl url, JSONArray stories, JSONObject metadata, long responseTimestamp, boolean isSuccessful, boolean is304, Exception error) {
            this.url = url;
            this.stories = stories;
            this.metadata = metadata;
            this.responseTimestamp = responseTimestamp;
            this.isSuccessful = isSuccessful;
            this.is304 = is304;
            this.error = error;
        }

        /**
         * Returns the first story that has a non-empty URL. For example, entries [no URL, A, B]
         * give A.
         */
        public Story getFirstArticle() {
            for (int i = 0; i < stories.length(); i++) {
                Story limitsStory = new Story(stories.optJSONObject(i));
                if (!TextUtils.isEmpty(limitsStory.getUrl())) return limitsStory;
            }
            return null;
        }

        /**
         * Uses the same non-empty URL filter as getFirstArticle, but collects every story that
         * passes.
         */
        public List<Story> getArticles() {
            final List<Story> articles = new ArrayList<>();
            for (int i = 0; i < stories.length(); i++) {
                Story limitsStory = new Story(stories.optJSONObject(i));
                if (!TextUtils.isEmpty(limitsStory.getUrl())) articles.add(limitsStory);
            }
            return articles;
        }

        /**
         * A linear search through getStoryList, which applies no URL filter. When ids repeat, the
         * first match wins. id must be non-null, because equals is called on it.
         */
        public Story findStory(String id) {
            Iterator<Story> iterator = getStoryList();
            while (iterator.hasNext()) {
                Story story = iterator.next();
                if (id.equals(story.getId())) {
                    return story;
                }
            }
            return null;
        }

        public JSONArray getStories() {
            return stories;
        }

        /**
         * Each call returns a new iterator that starts at index 0. Every next() builds a fresh
         * Story, and once past the end it returns null rather than throwing.
         */
        public Iterator<Story> getStoryList() {
            return new Iterator<Story>() {

                int index = 0;

                @Override
                public boolean hasNext() {
                    return index < stories.length();
                }

                @Override
                public Story next() {
                    if (hasNext()) {
                        Story story = new Story(stories.optJSONObject(index));
                        index++;
                        return story;
                    }
                    return null;
                }
            };
        }

        public JSONObject getMetadata() {
            return metadata;
        }

        public long getResponseTimestamp() {
            return responseTimestamp;
        }

        public boolean isSuccessful() {
            return isSuccessful;
        }

        /**
         * This is false only when the download reported a 304. Empty, error and saved responses
         * all report true.
         */
        public boolean hasChanged() {
            return !is304;
        }

        /**
         * Like EMPTY, but it carries the failure that ended the download.
         */
        static public Response emptyWithError(Exception error) {
            return new Response(null, new JSONArray(), new JSONObject(), 0, false, false, error);
        }

        /**
         * Marked successful with no URL and a timestamp of 0. The stories come from StoryManager
         * rather than from a download.
         */
        static public Response saved() {
            return new Response(
                    null,
                    StoryManager.getMarkedUpSavedStories(),
                    new JSONObject(),
                    0,
                    true,
                    false
            );
        }
    }

}
