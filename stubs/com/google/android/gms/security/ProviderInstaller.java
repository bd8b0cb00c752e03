// Stand-in for com.google.android.gms.security.ProviderInstaller (Play services are not served): there is no
// Play services security provider to install, so the platform's own TLS provider stays in use.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {
    private ProviderInstaller() {}

    public static void installIfNeeded(Context context) {
        // Installs nothing and never throws, while the real call can throw when Play services are
        // missing or need repair.
        if (context == null) throw new NullPointerException("context");
    }
}
