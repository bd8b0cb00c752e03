package com.altero.pugpig.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Lets URLs of the shell's own link schemes (internal-http, external-https, ...) be built; they
 * are routed, never opened.
 */
public class PPDummyStreamHandler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        // Such URLs can still be built and parsed. Only opening a connection fails, with the
        // scheme named.
        throw new IOException("Not a fetchable scheme: " + url.getProtocol());
    }
}
