package com.altero.pugpig.net.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * Web sign-in by OAuth 2 with PKCE: the sign-in page redirects to the configured callback with an
 * authorisation code in the "code" parameter; the code is kept in UserDefaults under
 * "auth_code_<provider key>" for the exchange at the config's token endpoint.
 */
public class KGOAuth2PKCELoginProvider implements LoginProvider {
    private final BoltConfig.PKCEAuthConfig config;

    public KGOAuth2PKCELoginProvider(BoltConfig.PKCEAuthConfig config) {
        this.config = config;
    }

    @Override
    public boolean handleAuthorisationRedirectUrl(Uri uri) {
        // Uses the same callback matching as the implicit flow.
        if (!ImplicitFlowWithRenewableAccessTokenWebLoginProvider.isCallback(config, uri)) return false;
        // The code is read only from the query; unlike the implicit flow, the fragment is not
        // searched.
        String code = uri.getQueryParameter(config.callbackParamName);
        if (TextUtils.isEmpty(code)) return false;
        UserDefaults defaults = new UserDefaults();
        // The "auth_code_" prefix keeps codes apart from the implicit flow's "auth_token_" tokens,
        // even under the same provider key.
        defaults.setObject(code, "auth_code_" + config.key);
        defaults.synchronize();
        return true;
    }
}
