package com.altero.pugpig.net.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.util.UriUtils;

/**
 * The web sign-in: opens the web provider's sign-in page in a custom tab (else the browser) and,
 * when the page's redirect to the provider's callback comes back to it, hands the callback to the
 * provider's LoginProvider. Coming back without a callback ends it.
 */
public class WebLoginProviderManagementActivity extends Activity {
    private BoltConfig.WebAuthConfig config;
    /**
     * Set on the first pause, when the sign-in page covers this screen. A later resume with no
     * callback then ends the sign-in.
     */
    private boolean leftForBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored so that a screen recreated while the page was in front still ends when the user
        // comes back without a callback.
        if (savedInstanceState != null) leftForBrowser = savedInstanceState.getBoolean("leftForBrowser");
        // Only the first web provider in the configuration is used.
        for (BoltConfig.AuthConfig ac : App.getConfig().authProviders) {
            if (ac instanceof BoltConfig.WebAuthConfig) {
                config = (BoltConfig.WebAuthConfig) ac;
                break;
            }
        }
        if (config == null) {
            finish();
        } else if (getIntent().getData() != null) {
            handleCallback(getIntent().getData());
        } else if (savedInstanceState == null) {
            if (config.signInURL == null) {
                finish();
                return;
            }
            Uri signIn = Uri.parse(Auth.serverRoot(config.signInURL).toString());
            try {
                UriUtils.launchCustomTabActivityUri(this, signIn);
            } catch (UnsupportedOperationException e) {
                // nothing can open the page: no see-through screen is left over the app
                if (UriUtils.getLaunchUriIntent(signIn, true, false) == null) finish();
                else UriUtils.launchUri(this, signIn, true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A callback that reaches the screen already open is handled here, before onResume runs.
        if (config != null && intent.getData() != null) handleCallback(intent.getData());
    }

    private void handleCallback(Uri uri) {
        if (!config.getLoginProvider().handleAuthorisationRedirectUrl(uri)) {
            App.getLog().w("Web sign-in: %s is not the provider's callback", uri);
        } else {
            Auth.postLoginChange(this, config.key);
        }
        // Ends the sign-in whether or not the provider took the callback.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause counts as leaving for the page.
        leftForBrowser = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("leftForBrowser", leftForBrowser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isFinishing check skips a second finish after handleCallback has already ended the
        // screen.
        if (leftForBrowser && !isFinishing()) finish();
    }
}
