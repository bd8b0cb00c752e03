package com.altero.pugpig.net.auth;

import android.net.Uri;

/**
 * An external sign-in (for example in a browser) that completes when the app is opened with a
 * redirect URL.
 */
public interface LoginProvider {
    /**
     * @return true if the URL was this provider's redirect and has been handled
     */
    boolean handleAuthorisationRedirectUrl(Uri uri);
}
