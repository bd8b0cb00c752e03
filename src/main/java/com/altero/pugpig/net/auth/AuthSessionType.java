package com.altero.pugpig.net.auth;

/**
 * What a login screen is opened for: signing in to an existing account or registering a new one.
 */
public enum AuthSessionType {
    /**
     * Passed to loginNavDirection to choose which screen to open.
     */
    SignIn, Register
}
