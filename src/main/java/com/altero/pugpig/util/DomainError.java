package com.altero.pugpig.util;

/**
 * An error identified by a domain and a code within it (for example domain "HTTP" with the status
 * code), with a message and optional extra information.
 */
public class DomainError extends Exception {

    private final String domain;
    private final int code;
    private final Dictionary userInfo;

    /**
     * userInfo may be null and is kept as the same object, not copied.
     */
    public DomainError(String domain, int code, String message, Dictionary userInfo) {
        super(message);
        this.domain = domain;
        this.code = code;
        this.userInfo = userInfo;
    }

    public String domain() {
        return domain;
    }

    public int code() {
        return code;
    }

    public Dictionary userInfo() {
        return userInfo;
    }
}
