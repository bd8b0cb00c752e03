package com.altero.pugpig.net.auth;

/**
 * An authorisation failure. Codes: -1 unknown, -2 network failure, -3 cancelled, -4 subscription
 * expired, -5 product unavailable, -6 product access expired, -7 sign-in failed, -8 purchasing
 * disabled, -9 no internet connection.
 */
public class AuthError extends Exception {

    private final int code;
    private final String customMessage;
    private final Exception originalError;
    private final boolean suppressDisplay;

    /**
     * No custom message, no cause, and the error is shown to the user.
     */
    public AuthError(int code) {
        this(code, null, null, false);
    }

    /**
     * @param customMessage   a message to show instead of the standard one for the code, or null
     * @param originalError   the failure that caused this one, or null
     * @param suppressDisplay true when the error must not be shown to the user
     */
    public AuthError(int code, String customMessage, Exception originalError, boolean suppressDisplay) {
        // With no custom message the text falls back to "Authorisation error <code>", so
        // getMessage() is never null. originalError also becomes the exception's cause.
        super(customMessage != null ? customMessage : "Authorisation error " + code, originalError);
        this.code = code;
        this.customMessage = customMessage;
        this.originalError = originalError;
        this.suppressDisplay = suppressDisplay;
    }

    public int code() {
        return code;
    }

    public String customMessage() {
        return customMessage;
    }

    public Exception originalError() {
        return originalError;
    }

    public boolean shouldSuppressDisplay() {
        return suppressDisplay;
    }
}
