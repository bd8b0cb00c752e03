package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Auth;

/**
 * Decides which stories are behind the paywall: protected stories are locked for everyone but
 * subscribers.
 */
public class PaywallManager {
    public boolean isLocked(Story story) {
        // A null or unprotected story is never locked, whatever the subscriber state.
        return story != null && story.isProtected() && App.getAuth().subscriberStatus() != Auth.VagueAuthState.subscriber;
    }
}
