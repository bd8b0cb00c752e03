package com.altero.pugpig.net.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * Web sign-in by the OAuth implicit flow: the provider's sign-in page redirects to the configured
 * callback (scheme, host, path) with the access token in the callback parameter, either in the
 * query or in the fragment. The token is kept in UserDefaults under "auth_token_<provider key>".
 */
public class ImplicitFlowWithRenewableAccessTokenWebLoginProvider implements LoginProvider {
    private final BoltConfig.WebAuthConfig config;

    public ImplicitFlowWithRenewableAccessTokenWebLoginProvider(BoltConfig.WebAuthConfig config) {
        this.config = config;
    }

    @Override
    public boolean handleAuthorisationRedirectUrl(Uri uri) {
        if (!isCallback(config, uri)) return false;
        // The token is looked for in the query first.
        String token = uri.getQueryParameter(config.callbackParamName);
        if (TextUtils.isEmpty(token) && uri.getEncodedFragment() != null) {
            // The fragment is parsed as a query by putting "?" in front of it. For example,
            // "#token=abc&x=1" gives "abc" when callbackParamName is "token".
            token = Uri.parse("?" + uri.getEncodedFragment()).getQueryParameter(config.callbackParamName);
        }
        // A callback without a token is reported as not handled, and nothing is stored.
        if (TextUtils.isEmpty(token)) return false;
        UserDefaults defaults = new UserDefaults();
        defaults.setObject(token, "auth_token_" + config.key);
        defaults.synchronize();
        return true;
    }

    /**
     * The scheme must always match. A host or path left empty in the config matches any value.
     */
    public static boolean isCallback(BoltConfig.WebAuthConfig config, Uri uri) {
        return uri != null
                && TextUtils.equals(config.callbackScheme, uri.getScheme())
                && (TextUtils.isEmpty(config.callbackHost) || TextUtils.equals(config.callbackHost, uri.getHost()))
                && (TextUtils.isEmpty(config.callbackPath) || TextUtils.equals(config.callbackPath, uri.getPath()));
    }
}
