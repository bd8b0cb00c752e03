package com.altero.pugpigbolt.net.analytics;

import java.util.Map;

/**
 * Provide additional user dimensions if required
 */
public interface AnalyticsAdditionalUserDimensions {

    /**
     * Any user specific data to attach to any user event
     * @return  map of Strings
     */
    Map<String,String> additionalUserDimensions();
}
