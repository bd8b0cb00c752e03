/*
 * Wraps the inflated timeline layout and looks up its toolbar pieces, swipe-to-refresh container
 * and web view once, at construction.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.webview.BoltWebView;
import com.google.android.material.appbar.MaterialToolbar;

/** Views of R.layout.fragment_timeline (TimelineFragment), found by id. */
public class FragmentTimelineBinding {
    private final View root;
    public final FrameLayout toolbarFrame;
    public final MaterialToolbar toolbar;
    public final FrameLayout toolbarCustomView;
    public final View toolbarStatusShim;
    public final SwipeRefreshLayout swipeRefresh;
    public final BoltWebView webview;

    /**
     * findViewById returns null for an id that is absent from the layout, so a field can be null
     * even though it is final.
     */
    private FragmentTimelineBinding(View root) {
        this.root = root;
        toolbarFrame = root.findViewById(R.id.toolbar_frame);
        toolbar = root.findViewById(R.id.toolbar);
        toolbarCustomView = root.findViewById(R.id.toolbar_custom_view);
        toolbarStatusShim = root.findViewById(R.id.toolbar_status_shim);
        swipeRefresh = root.findViewById(R.id.swipe_refresh);
        webview = root.findViewById(R.id.webview);
    }

    @NonNull
    public View getRoot() {
        return root;
    }

    /**
     * When attachToParent is true and parent is non-null, LayoutInflater returns parent itself.
     * getRoot then gives the parent, and the lookups search its whole tree.
     */
    @NonNull
    public static FragmentTimelineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return new FragmentTimelineBinding(inflater.inflate(R.layout.fragment_timeline, parent, attachToParent));
    }
}
