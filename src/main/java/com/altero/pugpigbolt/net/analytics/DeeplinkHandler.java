package com.altero.pugpigbolt.net.analytics;

import android.content.Context;
import android.net.Uri;

/**
 * A provider (or consent SDK) that may open some deep links itself.
 */
public interface DeeplinkHandler {
    /** @return true when the link was opened */
    boolean openUri(Context context, Uri uri);
}
