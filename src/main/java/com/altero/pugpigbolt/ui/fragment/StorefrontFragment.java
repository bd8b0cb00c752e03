package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.webview.BoltWebView;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One filter group of a storefront tab: the content server's storefront page in a web view. The
 * page reads the catalogue's editions that match the group's filter through the app's bridge
 * (storefrontData), each with its download state, and is told to read again when the catalogue
 * changes or an edition's download state changes (EditionUpdate); it opens an edition by linking to
 * the edition's app path, /d/id-&lt;feed id&gt;, and downloads or removes one through the bridge.
 */
public class StorefrontFragment extends Fragment {
    private static final String ARG_TIMELINE_GROUP = "timeline_group";
    private static final String ARG_GROUP = "group";
    private static final String ARG_FILTER = "filter";
    private static final String ARG_PARAMS = "params";
    private static final String EDITION_PATH_PREFIX = "/d/id-";

    public static StorefrontFragment create(String timelineGroup, String group, Map<String, String> filter, JSONObject params) {
        Bundle args = new Bundle();
        args.putString(ARG_TIMELINE_GROUP, timelineGroup);
        args.putString(ARG_GROUP, group);
        // The filter is carried as a JSON string and turned back into a map in onCreate.
        args.putString(ARG_FILTER, new JSONObject(filter).toString());
        // Null params become "{}", so onCreate always parses an object.
        args.putString(ARG_PARAMS, params != null ? params.toString() : "{}");
        StorefrontFragment fragment = new StorefrontFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String timelineGroup;
    private String group;
    private final Map<String, String> filter = new HashMap<>();
    private JSONObject params;
    /**
     * Volatile so a read on another thread sees the latest array; updateEditions replaces the
     * array whole instead of editing it.
     */
    private volatile JSONArray editions = new JSONArray();
    private BoltWebView webView;
    private AppBroadcastReceiver editionUpdateReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        timelineGroup = args.getString(ARG_TIMELINE_GROUP);
        group = args.getString(ARG_GROUP);
        // With no filter argument the map stays empty. Non-string values are stored in their
        // string form.
        JSONObject filterJson = JSONUtils.parse(args.getString(ARG_FILTER, "{}"));
        for (Iterator<String> keys = filterJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            filter.put(key, filterJson.optString(key));
        }
        params = JSONUtils.parse(args.getString(ARG_PARAMS, "{}"));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_storefront, container, false);
        webView = root.findViewById(R.id.webview);
        WebViewHelper.configureWebView(this, webView, "Storefront", true, false);
        webView.setWebViewClient(new WebViewHelperClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only main-frame navigations can open an edition; a subframe load goes through
                // the standard link handling.
                String feedId = request.isForMainFrame() ? editionFeedId(request.getUrl()) : null;
                if (feedId != null) {
                    openEdition(feedId);
                    return true;
                }
                App.DeepLinkSource source = new App.DeepLinkSource("Storefront");
                source.tabGroup = timelineGroup;
                source.filterGroup = group;
                return standardShouldOverrideUrlLoading(getActivity(), view, request, source);
            }
        });
        webView.loadBoltUrl("/bolt_storefront.html");
        App.getCatalogFeed().getState().observe(getViewLifecycleOwner(), this::updateEditions);
        // Registered once per view and unregistered in onDestroyView. The null check drops updates
        // that arrive after the view is gone.
        editionUpdateReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.EditionUpdate, update -> {
            if (webView != null) webView.evaluateJavascript(PugpigBridgeService.getUpdateScriptFor("storefront"), null);
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        editionUpdateReceiver.unregister();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * What the page asks for: {"type", "tabGroup", "filterGroup", "params", "editions"}; each edition
     * has "downloaded" and its DownloadProgress ("downloading", "progress", "downloadError").
     */
    public String storefrontData() {
        JSONObject data = new JSONObject();
        try {
            EditionLibrary library = App.getEditionLibrary();
            // Each read writes the current download state into the shared edition objects in
            // place, so the page always sees fresh state without the array being rebuilt.
            for (int i = 0; i < editions.length(); i++) {
                JSONObject edition = editions.getJSONObject(i);
                String id = edition.optString("id");
                EditionLibrary.DownloadProgress progress = library.progress(id);
                edition.put("downloaded", library.getDownloadedIdentifiers().contains(id));
                edition.put(EditionLibrary.DownloadingKey, progress.isDownloading());
                edition.put(EditionLibrary.ProgressKey, progress.getProgress());
                edition.put(EditionLibrary.DownloadErrorKey, progress.getDownloadError());
            }
            data.put("type", "Storefront");
            data.put("tabGroup", timelineGroup);
            data.put("filterGroup", group);
            data.put("params", params);
            data.put("editions", editions);
        } catch (JSONException e) {
            // Rethrown unchecked, so the bridge call fails instead of returning part of the data.
            throw new IllegalStateException(e);
        }
        return data.toString();
    }

    /** The authorised feeds of the catalogue that match this group's filter, in catalogue order. */
    private void updateEditions(FeedResult result) {
        JSONArray matching = new JSONArray();
        // A failed catalogue result leaves the list empty, so the page shows no editions instead
        // of the previous ones.
        result.filteredByAuthorisedFeeds().fold(feeds -> {
            for (FeedReference feed : feeds) {
                if (feed.matchesFilter(filter)) matching.put(JSONUtils.parse(feed.toBundleString()));
            }
            return null;
        }, failure -> null);
        // Assigned before the event is dispatched, so the page's re-read gets the new list.
        editions = matching;
        if (webView != null) {
            webView.evaluateJavascript("window.dispatchEvent(new Event('storefrontUpdated'));", null);
        }
    }

    /** The feed id of a link to an edition on the app's own domains (https://live-domain/d/id-<feed id>), else null. */
    private static String editionFeedId(Uri url) {
        String path = url != null && App.getConfig().shouldOpenInternally(url) ? url.getPath() : null;
        // Needs at least one character after the prefix: "/d/id-" gives null, "/d/id-abc" gives
        // "abc", "/d/id-abc/x" gives "abc/x".
        if (path == null || !path.startsWith(EDITION_PATH_PREFIX) || path.length() == EDITION_PATH_PREFIX.length()) return null;
        return path.substring(EDITION_PATH_PREFIX.length());
    }

    /** Opens the edition's timeline in this tab, with this storefront as its analytics tab and filter group. */
    private void openEdition(String feedId) {
        FragmentKt.findNavController(this).navigate(FeedTimelineFragment.createBundleForFeedId(feedId, timelineGroup, group, false));
    }

    void scrollToTop() {
        if (webView != null) webView.scrollTo(0, 0);
    }

    int getScrollYPosition() {
        return webView != null ? webView.getScrollY() : 0;
    }

    /** A page coming into view is the screen the reader is on: /t/&lt;tab&gt;/&lt;filter group&gt;. */
    void onVisibilityChanged(boolean visible) {
        // For tab "news" and group "latest" the screen is "/t/news/latest".
        if (visible) App.getAnalytics().setScreen("/t/" + timelineGroup + "/" + group);
    }
}
