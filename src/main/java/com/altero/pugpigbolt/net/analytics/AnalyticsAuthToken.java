package com.altero.pugpigbolt.net.analytics;

/**
 * A provider that needs the signed-in user's access token.
 */
public interface AnalyticsAuthToken {
    void setAuthToken(String token);
}
