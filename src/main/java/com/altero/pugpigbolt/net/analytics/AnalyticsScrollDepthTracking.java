/*
 * Extends the analytics contract with a scroll offset and page size callback.
 */
package com.altero.pugpigbolt.net.analytics;

import android.graphics.Point;
import android.util.Size;

public interface AnalyticsScrollDepthTracking extends Analytics {
    void didScroll(Point contentOffset, Size pageSize);
}
