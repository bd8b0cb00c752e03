package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * Base of the analytics providers the dispatcher fans out to. Each is built from its section of
 * the config and starts with the user's tracking choice. Aggregate providers only ever receive
 * the user id as user info.
 */
public abstract class AnalyticsProvider implements Analytics {
    protected final BoltConfig.ThirdPartyAnalyticsConfig config;
    /**
     * Fixed at construction. A later change to the user's choice is not seen through this field.
     */
    protected final boolean allowTracking;
    /**
     * AnalyticsModules sets this after the constructor returns, so it is always false inside the
     * constructor.
     */
    public boolean isAggregate = false;

    protected AnalyticsProvider(BoltConfig.ThirdPartyAnalyticsConfig config, boolean allowTracking) {
        this.config = config;
        this.allowTracking = allowTracking;
    }
}
