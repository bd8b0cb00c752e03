package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;

import java.net.URLEncoder;

/**
 * Pugpig auth provider that can also notify a sign-out endpoint on logout.
 */
public class PPPugpigAuthorisation extends PugpigAuthorisation {

    /**
     * Only the setters below and callers outside this class change these fields. They are read,
     * for example, by the test store proxy login.
     */
    public boolean autoLogin;
    public String parameterFormatting;
    public String passwordParameter;    // How login password is formatted in the login POST
    public String userIDParameter;      // How login userid is formatted in the login POST
    public String signOutEndpoint;      // URL for server logout action

    /**
     * Construct an auth provider object.
     * @param signOutEndpoint The endpoint called on logout, formatted with the active token.
     */
	public PPPugpigAuthorisation(String name,
			String loginEndpoint,
			String renewEndpoint,
			String activeTokenKey,
			String authInfoKey,
			String signOutEndpoint,
			boolean timeCriticalTokens)
    {
		super(name, loginEndpoint, renewEndpoint, activeTokenKey, authInfoKey, timeCriticalTokens);
		this.signOutEndpoint = signOutEndpoint;
	}

    /**
     * Inform the server that we have logged out. It just requests the sign-out URL
	 * and ignores any response or error.
     */
	private void signOutOfServer() {
        try {
    		// Sign-out is skipped when either the endpoint or the token is null or empty. The
    		// token is URL-encoded before it is put into the endpoint format.
    		if(this.signOutEndpoint == null || this.signOutEndpoint.equals("")) return;
    		if(this.activeToken == null || this.activeToken.equals("")) return;

			String url = StringUtils.machineFormat(this.signOutEndpoint, URLEncoder.encode(activeToken, "UTF-8"));
			URLRequest urlRequest = new URLRequest(URLUtils.URLWithString(url), false, 30);
			// The downloader is built with a 30-second timeout. The handler drops the response,
			// and any exception is swallowed, so logout never fails because of the server call.
			AsynchronousDownloader asynchronousDownloader = new AsynchronousDownloader(urlRequest, new AsynchronousDownloadCompletionHandler() {
                @Override
                public void run(URLResponse response, byte[] data, Exception error) {
                    // ignore response
                }
            });

        } catch(Exception ex){}
    }

    /**
     * The current active token.
     */
    public String activeToken() {
    	return activeToken;
    }

    /**
     * activeToken != null && activeToken.length() != 0
     */
    public boolean hasValidToken() {
        if(activeToken != null && activeToken.length() != 0) return true;
        return false;
    }

    /**
     * Log the user out. Send this logout to the server if possible,
	 * then call the superclass.
     */
    @Override
    public void logout() {
        // Sign-out runs before super.logout() so that it still reads the token that the logout
        // clears.
        signOutOfServer();
        super.logout();
    }

    /**
     * Migrate a legacy token stored under "KGPPAuthToken" followed by a 32-character hex hash.
     */
    void migrateFromAnyProvider() {
        UserDefaults userDefaults = new UserDefaults();
        for (String key : userDefaults.allKeys()) {
            // A length of 45 is the 13-character "KGPPAuthToken" prefix plus 32 characters. The
            // key counts only if those 32 are lowercase hex, and only the first match is migrated.
            if (key.length() == 45 && key.startsWith("KGPPAuthToken")) {
                String sha1 = key.substring(13);
                String savedDataWithoutSHA1 = sha1.replaceAll("[abcdef0123456789]", "");
                if (savedDataWithoutSHA1.length() == 0) {
                    migrateLegacyHash(sha1);
                    //force reload from settings
                    forceResetFromSettings();
                    break;
                }
            }
        }
    }

    void setParameterFormatting(String parameterFormatting) {
        this.parameterFormatting = parameterFormatting;
    }

    void setPasswordParameter(String passwordParameter) {
        this.passwordParameter = passwordParameter;
    }

    void setUserIDParameter(String userIDParameter) {
        this.userIDParameter = userIDParameter;
    }

    public void updateSubscriptionStateIfPossible()
    {
		// Updates only when no auth operation is in progress and a non-empty token is held.
		if (state == AuthState.Idle && hasValidToken())
		{
			updateSubscriptionState();
		}
    }

}
