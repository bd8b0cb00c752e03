package com.altero.pugpig.net.pushnotification;

import com.altero.pugpig.util.Dictionary;

/**
 * A push notification service, created by class name from the configuration.
 */
public interface KGPushProvider {
    /** Starts the service with its configuration and answers the provider itself. */
    Object init(Dictionary config);
}
