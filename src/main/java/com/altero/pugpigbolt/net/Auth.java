package com.altero.pugpigbolt.net;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's authorisation as the app sees it: who is signed in, with what tokens, and whether
 * they subscribe. This holds the app-start part only: no sign-in or store provider is attached
 * yet, so the user is anonymous, with no token, and user info comes from analytics providers.
 */
public class Auth {
    /**
     * The coarse state used by help-screen conditions and analytics; config help_screen
     * "conditions" name these constants.
     */
    public enum VagueAuthState {
        anonymous,
        registered,
        subscriber,
    }

    /** Token sent with feed requests for user-specific search results; null when signed out. */
    public String collectionAccessToken;

    /** User info reported by analytics providers, merged into {@link #userInfo()}. */
    public Map<String, String> providerUserInfo = new HashMap<>();

    /** The user's info; a fresh map on each call. */
    public Map<String, String> userInfo() {
        return new HashMap<>(providerUserInfo);
    }

    /** The access token of the signed-in third-party provider; null while nobody is signed in. */
    public String activeThirdPartyToken() {
        return null;
    }

    public VagueAuthState subscriberStatus() {
        return VagueAuthState.anonymous;
    }

    /** The meter the signed-in account forces; null while nobody is signed in. */
    public String paywallOverride() {
        return null;
    }
}
