package com.altero.pugpigbolt.domain;

import org.json.JSONObject;

/**
 * Parameters of the Zephr paywall; like the other paywall types it requires its "parameters"
 * object, which is passed on to the paywall as it stands.
 */
public class ZephrPaywallParameters extends BoltConfig.Paywall.PaywallParameters {
    public ZephrPaywallParameters(JSONObject parameters) throws IllegalArgumentException {
        // Nothing Zephr-specific is read here; every check is the superclass's.
        super(parameters);
    }
}
