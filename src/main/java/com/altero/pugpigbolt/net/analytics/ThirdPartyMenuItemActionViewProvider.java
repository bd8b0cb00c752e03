package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.view.View;

import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * A provider that draws a toolbar button of its own type (e.g. a notification bell).
 */
public interface ThirdPartyMenuItemActionViewProvider {
    /** @return the button's view, or null when the provider does not handle that type */
    View menuItemActionView(Context context, BoltConfig.CustomTab.ToolbarIcon.Type type, String name);
}
