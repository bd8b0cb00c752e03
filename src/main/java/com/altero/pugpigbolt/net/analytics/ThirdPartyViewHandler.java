package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * A provider that supplies its own views (e.g. a preference centre) for the app to show.
 */
public interface ThirdPartyViewHandler {
    ViewGroup requestProviderView(Context context, JSONObject params);

    /**
     * Applies to a view that requestProviderView returned.
     */
    void hideProviderViewTitle(View view, boolean hide);
}
