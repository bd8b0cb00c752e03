package com.altero.pugpig.net;

/** A download of the old framework's own; DocumentManager hands failed ones to its download delegate. */
public class URLConnection {
    /**
     * Protected so subclasses record the request they start with.
     */
    protected URLRequest originalRequest;

    /** The request the download was started with. */
    public URLRequest originalRequest() {
        return originalRequest;
    }
}
