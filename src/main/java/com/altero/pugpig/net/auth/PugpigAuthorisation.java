package com.altero.pugpig.net.auth;

import androidx.navigation.NavDirections;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.DomainError;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpig.util.XMLDOMParser;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sign-in against a publisher's auth server. The endpoints are format strings whose %s slots take
 * URL-encoded values:
 * <ul>
 * <li>sign in (one slot: the subscriber data as a query "name=value&amp;…"; sent as the body of a
 * POST when shouldPost) answers {@code <token>…</token>} or {@code <error status="…" message="…"/>};</li>
 * <li>verify subscription (token) answers {@code <subscription state="active|inactive|suspended"
 * message="…">} with optional {@code <issues><issue>id</issue>…</issues>},
 * {@code <userinfo><category scheme="…" term="…"/>…</userinfo>} and
 * {@code <global_credentials>…</global_credentials>};</li>
 * <li>renew token (token) answers like sign in; it is used when verification is refused with 401
 * or 403;</li>
 * <li>edition credentials (token, product id) answers {@code <credentials>} with
 * {@code <userid>}, {@code <password>} and/or {@code <header name="…">value</header>}, or an
 * {@code <error status="…"/>}.</li>
 * </ul>
 * Token and subscription state are kept in UserDefaults under keys ending in a hash of the
 * provider, so they last across restarts. Changes are posted as "KGAuthChangeNotification" with
 * the provider name, change type and extra value.
 */
public class PugpigAuthorisation implements Authorisation {

    public interface PugpigAuthorisationLoginCompletionHandler {
        /** @param error null when the user is now signed in */
        void run(AuthError error);
    }

    public enum AuthState {
        Idle, SigningIn, VerifyingSubscription, RenewingToken
    }

    private static final String TokenKey = "KGPPAuthToken";
    private static final String SubscriptionMessageKey = "KGPPSubscriptionMessage";
    private static final String UserInfoKey = "KGPPUserInfo";
    private static final String AllowedIssuesKey = "KGPPAllowedIssues";
    private static final String SubscriptionActiveKey = "KGPPSubscriptionActive";
    private static final String GlobalCredentialsKey = "KGPPGlobalCredentials";
    /**
     * The keys that migrateLegacyHash copies as strings. SubscriptionActiveKey holds a bool and is
     * moved on its own.
     */
    private static final String[] StringKeys = {TokenKey, SubscriptionMessageKey, UserInfoKey, AllowedIssuesKey, GlobalCredentialsKey};

    private String name;
    private String signInEndpoint;
    private String renewEndpoint;
    private String verifyEndpoint;
    private String editionCredentialsEndpoint;
    private boolean shouldPost;
    private String storageHash;
    private String globalCredentials;
    /**
     * As a float, present-day seconds since 1970 (about 1.7e9) are held only to the nearest 128
     * seconds.
     */
    private float lastUpdateFailedTimestamp;

    protected Dictionary subscriberData;
    protected String activeSubscriptionMessage;
    protected Dictionary activeUserInfo;
    protected ArrayList<String> allowedIssues;
    public boolean subscriptionActive;
    protected String activeToken;
    protected PugpigAuthorisationLoginCompletionHandler pendingLoginCompletion;
    protected boolean enabled = true;
    /**
     * Shows which request is in flight. finishLogin sets it back to Idle.
     */
    protected AuthState state = AuthState.Idle;
    public LoginProvider loginProvider;

    /** Set up later with initWithName. */
    public PugpigAuthorisation() {
    }

    /**
     * @param signInEndpoint             format with one slot for the subscriber data
     * @param renewEndpoint              format with one slot for the token, or null
     * @param verifyEndpoint             format with one slot for the token
     * @param editionCredentialsEndpoint format with slots for the token and the product id
     * @param shouldPost                 send the sign-in data as a POST body instead of the query
     */
    public PugpigAuthorisation(String name, String signInEndpoint, String renewEndpoint, String verifyEndpoint,
                               String editionCredentialsEndpoint, boolean shouldPost) {
        // With this constructor the storage name is the provider name, so the stored state depends
        // on name and sign-in endpoint only.
        configure(name, name, signInEndpoint, renewEndpoint, verifyEndpoint, editionCredentialsEndpoint, shouldPost);
    }

    /**
     * Sets up a provider whose methods sit under endpointRoot (resolved against serverRoot):
     * "sign_in", "renew_token", "verify_subscription" and "edition_credentials", with the
     * parameters "token" and "product_id". databaseSubDirectory keeps the stored state of
     * providers sharing a name apart; the storyboard names iOS screens and is not used here.
     */
    public void initWithName(String name, String databaseSubDirectory, String serverRoot, String endpointRoot,
                             String UIComponentsStoryboard) {
        URL root = URLUtils.URLWithString(endpointRoot, URLUtils.URLWithString(serverRoot));
        // The "%" signs already in the URL are doubled so they are not read as format slots. For
        // example, "a%20b" becomes "a%%20b".
        String base = root == null ? null : root.toString().replace("%", "%%");
        // The trailing slash makes "sign_in" and the other methods path segments under the root,
        // not replacements for its last segment.
        if (base != null && !base.endsWith("/")) {
            base += "/";
        }
        // databaseSubDirectory goes into the storage name, so two providers with the same name get
        // different hashes.
        configure(name, name + "/" + databaseSubDirectory,
                base == null ? null : base + "sign_in?%s",
                base == null ? null : base + "renew_token?token=%s",
                base == null ? null : base + "verify_subscription?token=%s",
                base == null ? null : base + "edition_credentials?token=%s&product_id=%s",
                true);
    }

    private void configure(String name, String storageName, String signInEndpoint, String renewEndpoint,
                           String verifyEndpoint, String editionCredentialsEndpoint, boolean shouldPost) {
        this.name = name;
        this.signInEndpoint = signInEndpoint;
        this.renewEndpoint = renewEndpoint;
        this.verifyEndpoint = verifyEndpoint;
        this.editionCredentialsEndpoint = editionCredentialsEndpoint;
        this.shouldPost = shouldPost;
        // Changing the name, the subdirectory or the sign-in endpoint changes the hash, and with
        // it every storage key. migrateLegacyHash carries the old state over.
        this.storageHash = StringUtils.MD5DigestString(storageName + "|" + signInEndpoint);
        // Stored state is loaded straight away, so a sign-in survives a restart.
        forceResetFromSettings();
    }

    public String name() {
        return name;
    }

    public boolean hasLoggedIn() {
        // An empty stored token counts as signed out.
        return activeToken != null && activeToken.length() != 0;
    }

    public String globalCredentials() {
        return globalCredentials;
    }

    @Override
    public boolean hasPurchasedSubscription() {
        return subscriptionActive;
    }

    @Override
    public String subscriptionMessage() {
        return activeSubscriptionMessage;
    }

    @Override
    public Dictionary userInfo() {
        return activeUserInfo;
    }

    /**
     * Without a list of allowed issues from the server, access follows the subscription. With a
     * list, only the listed products are allowed; a trailing "*" matches a prefix.
     */
    @Override
    public boolean hasPurchasedProductIdentifier(String productIdentifier) {
        // A null list means the server sent no <issues>, so access follows the subscription. An
        // empty list allows no products at all.
        if (allowedIssues == null) {
            return subscriptionActive;
        }
        if (productIdentifier == null) {
            return false;
        }
        for (String allowed : allowedIssues) {
            // For example, "issue-*" matches "issue-12", and "*" alone matches every product.
            if (allowed.endsWith("*") ? productIdentifier.startsWith(allowed.substring(0, allowed.length() - 1))
                    : allowed.equals(productIdentifier)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The base provider has no screen of its own: the app shows its sign-in form for it.
     * Providers with their own screen override this.
     */
    public NavDirections loginNavDirection(AuthSessionType type, PugpigAuthorisationLoginCompletionHandler handler) {
        return null;
    }

    public AuthError errorForErrorCode(int code, String message, Exception originalError) {
        return new AuthError(code, message, originalError, false);
    }

    /**
     * Signs in with the subscriber data (for example user id and password under the names the
     * server expects). The completion runs once sign-in and the first subscription check are done.
     */
    public void loginWithSubscriberData(Dictionary subscriberData, PugpigAuthorisationLoginCompletionHandler completion) {
        this.subscriberData = subscriberData;
        this.pendingLoginCompletion = completion;
        // A fresh sign-in clears any earlier failure time.
        setLastUpdateFailedTimestamp(0.0f);
        getAuthToken();
    }

    /** Requests a token for the current subscriber data, then checks the subscription. */
    public void getAuthToken() {
        if (signInEndpoint == null) {
            // Without an endpoint the sign-in fails at once, and the completion runs before this
            // method returns.
            finishLogin(errorForErrorCode(-7, null, null));
            return;
        }
        state = AuthState.SigningIn;
        StringBuilder query = new StringBuilder();
        if (subscriberData != null) {
            for (String key : subscriberData.allKeys()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // Both names and values are form-encoded, and a null value is sent as "null". For
                // example, {user: "a b"} gives "user=a+b".
                query.append(encode(key)).append('=').append(encode(String.valueOf(subscriberData.objectForKey(key))));
            }
        }
        URLRequest request;
        if (shouldPost) {
            // When posting, the endpoint's slot is filled with an empty string and the data goes
            // in the body.
            request = new URLRequest(URLUtils.URLWithString(StringUtils.machineFormat(signInEndpoint, "")), false, 30);
            request.setHTTPMethod("POST");
            request.setHTTPHeaderField("Content-Type", "application/x-www-form-urlencoded");
            request.setHTTPBody(StringUtils.stringDataUsingEncoding(query.toString(), "UTF-8"));
        } else {
            request = new URLRequest(URLUtils.URLWithString(StringUtils.machineFormat(signInEndpoint, query.toString())), false, 30);
        }
        send(request, (response, data, error) -> {
            XMLDOMParser parser = new XMLDOMParser(data);
            String token = parser.stringFromQuery("/token");
            // A token of only whitespace counts as none, and the token is stored trimmed.
            if (token != null && token.trim().length() > 0) {
                setActiveToken(token.trim());
                updateSubscriptionState();
            } else if (data == null && error != null && !(error instanceof DomainError)) {
                finishLogin(errorForErrorCode(-2, null, error));
            } else {
                // The status is compared without regard to case. "SubscriptionExpired" gives -4;
                // any other status, or none, gives -7.
                int code = "SubscriptionExpired".equalsIgnoreCase(parser.stringFromQuery("/error/@status")) ? -4 : -7;
                finishLogin(errorForErrorCode(code, parser.stringFromQuery("/error/@message"), error));
            }
        });
    }

    /**
     * Asks the server for the subscription state of the current token and stores the answer. A
     * refused token is renewed once, when a renew endpoint exists. Finishes a pending sign-in.
     */
    public void updateSubscriptionState() {
        // Renewal is attempted only when a renew endpoint was configured.
        verifySubscription(renewEndpoint != null);
    }

    private void verifySubscription(final boolean mayRenew) {
        if (!hasLoggedIn() || verifyEndpoint == null) {
            // With no token, or no way to verify it, a pending sign-in ends with whatever result
            // the token gives.
            sendPendingLoginNotification();
            return;
        }
        state = AuthState.VerifyingSubscription;
        send(new URLRequest(URLUtils.URLWithString(StringUtils.machineFormat(verifyEndpoint, encode(activeToken))), false, 30),
                (response, data, error) -> {
                    if (mayRenew && error instanceof DomainError
                            && (((DomainError) error).code() == 401 || ((DomainError) error).code() == 403)) {
                        // The renewal verifies again with mayRenew false, so a token refused twice
                        // is not renewed a second time.
                        renewToken();
                        return;
                    }
                    XMLDOMParser parser = new XMLDOMParser(data);
                    String newState = parser.stringFromQuery("/subscription/@state");
                    if (error != null || newState == null) {
                        // A failed check leaves all stored subscription state as it was and only
                        // records the time of the failure.
                        setLastUpdateFailedTimestamp(System.currentTimeMillis() / 1000f);
                    } else {
                        ArrayList<String> issues = null;
                        // The <issues> element decides the rule: absent gives null (follow the
                        // subscription), while present but empty gives an empty list (nothing
                        // allowed).
                        if (parser.stringFromQuery("/subscription/issues") != null) {
                            issues = parser.stringsFromXPath("/subscription/issues/issue");
                            if (issues == null) {
                                issues = new ArrayList<>();
                            }
                        }
                        setActiveSubscriptionMessage(parser.stringFromQuery("/subscription/@message"));
                        setActiveUserInfo(parser.categoriesFromQuery("/subscription/userinfo/category"));
                        setAllowedIssues(issues);
                        setGlobalCredentials(parser.stringFromQuery("/subscription/global_credentials"));
                        // Any other state value leaves subscriptionActive as it was, although the
                        // message, user info, issues and credentials have already been replaced.
                        if (newState.equals("active")) {
                            setSubscriptionActive(true);
                        } else if (newState.equals("inactive") || newState.equals("suspended")) {
                            setSubscriptionActive(false);
                        }
                    }
                    // Runs even after a failed check, so a pending sign-in that holds a token
                    // succeeds.
                    sendPendingLoginNotification();
                });
    }

    private void renewToken() {
        state = AuthState.RenewingToken;
        send(new URLRequest(URLUtils.URLWithString(StringUtils.machineFormat(renewEndpoint, encode(activeToken))), false, 30),
                (response, data, error) -> {
                    String token = new XMLDOMParser(data).stringFromQuery("/token");
                    if (token != null && token.trim().length() > 0) {
                        setActiveToken(token.trim());
                        // false: a renewed token is verified but never renewed again in the same
                        // check.
                        verifySubscription(false);
                    } else {
                        // The old token is kept when renewal fails.
                        setLastUpdateFailedTimestamp(System.currentTimeMillis() / 1000f);
                        sendPendingLoginNotification();
                    }
                });
    }

    /**
     * Ends a sign-in in progress: posts the login change and runs the pending completion (with no
     * error if a token is held, else a sign-in error).
     */
    public void sendPendingLoginNotification() {
        finishLogin(hasLoggedIn() ? null : errorForErrorCode(-7, null, null));
    }

    private void finishLogin(AuthError error) {
        state = AuthState.Idle;
        PugpigAuthorisationLoginCompletionHandler completion = pendingLoginCompletion;
        // Cleared before the completion runs, so it runs at most once, and a completion that
        // starts a new sign-in keeps its own handler.
        pendingLoginCompletion = null;
        // With no sign-in pending, nothing is posted here.
        if (completion != null) {
            postChange(error == null ? ChangeType.login : ChangeType.error, error);
            completion.run(error);
        }
    }

    /**
     * Asks the server for the credentials that download the product: a user id and password
     * and/or request headers.
     */
    @Override
    public void requestCredentialsForProductIdentifier(final String productIdentifier, final AuthCompletionHandler handler) {
        if (!hasLoggedIn()) {
            // Credentials need a token, so without one the handler gets a sign-in error at once.
            handler.run(productIdentifier, null, null, null, errorForErrorCode(-7, null, null));
            return;
        }
        if (editionCredentialsEndpoint == null) {
            handler.run(productIdentifier, null, null, null, errorForErrorCode(-5, null, null));
            return;
        }
        String url = StringUtils.machineFormat(editionCredentialsEndpoint, encode(activeToken), encode(productIdentifier));
        send(new URLRequest(URLUtils.URLWithString(url), false, 30), (response, data, error) -> {
            XMLDOMParser parser = new XMLDOMParser(data);
            String userId = parser.stringFromQuery("/credentials/userid");
            String password = parser.stringFromQuery("/credentials/password");
            Dictionary headers = parser.dictionaryFromQuery("/credentials/header", "@name");
            // Success needs a non-empty user id and password, or at least one header. In the
            // headers-only case the user id or password passed on may be null.
            boolean validCredentials = userId != null && password != null && userId.length() > 0 && password.length() > 0;
            if (validCredentials || (headers != null && headers.count() > 0)) {
                handler.run(productIdentifier, userId, password, headers, null);
                return;
            }
            String status = parser.stringFromQuery("/error/@status");
            // The error may come at the top level or inside <credentials>.
            if (status == null) {
                status = parser.stringFromQuery("/credentials/error/@status");
            }
            // No data at all means a network failure (-2). Otherwise the code is unknown (-1)
            // unless the status is recognised.
            int code = data == null ? -2 : -1;
            if ("SubscriptionExpired".equalsIgnoreCase(status)) {
                code = -4;
            } else if ("PurchaseCancelled".equalsIgnoreCase(status)) {
                code = -3;
            }
            String message = parser.stringFromQuery("/error/@message");
            if (message == null) {
                message = parser.stringFromQuery("/credentials/error/@message");
            }
            handler.run(productIdentifier, null, null, null, errorForErrorCode(code, message, error));
        });
    }

    /** Forgets the token and the subscription state. */
    public void logout() {
        // Subscriber data is dropped too, so a later getAuthToken sends no fields.
        subscriberData = null;
        setActiveToken(null);
        setActiveSubscriptionMessage(null);
        setActiveUserInfo(null);
        setAllowedIssues(null);
        setGlobalCredentials(null);
        setSubscriptionActive(false);
        // A login change whose extra is null announces the sign-out.
        postChange(ChangeType.login, null);
    }

    /**
     * Moves state stored under another provider hash to this provider's keys.
     */
    public void migrateLegacyHash(String legacyHash) {
        // With equal hashes, copying a key onto itself and then removing the legacy key would
        // delete the state.
        if (legacyHash.equals(storageHash)) {
            return;
        }
        UserDefaults defaults = new UserDefaults();
        for (String key : StringKeys) {
            // Only keys that exist are moved, so a missing legacy value does not overwrite the
            // current one.
            if (defaults.keyExists(key + legacyHash)) {
                defaults.setObject(defaults.stringForKey(key + legacyHash), key + storageHash);
                defaults.remove(key + legacyHash);
            }
        }
        if (defaults.keyExists(SubscriptionActiveKey + legacyHash)) {
            defaults.setBool(defaults.boolForKey(SubscriptionActiveKey + legacyHash), SubscriptionActiveKey + storageHash);
            defaults.remove(SubscriptionActiveKey + legacyHash);
        }
        defaults.synchronize();
    }

    /** Reloads token and subscription state from UserDefaults. */
    public void forceResetFromSettings() {
        UserDefaults defaults = new UserDefaults();
        activeToken = defaults.stringForKey(TokenKey + storageHash);
        activeSubscriptionMessage = defaults.stringForKey(SubscriptionMessageKey + storageHash);
        activeUserInfo = defaults.dictionaryForKey(UserInfoKey + storageHash);
        allowedIssues = defaults.stringsForKey(AllowedIssuesKey + storageHash);
        globalCredentials = defaults.stringForKey(GlobalCredentialsKey + storageHash);
        subscriptionActive = defaults.boolForKey(SubscriptionActiveKey + storageHash);
    }

    public void setActiveToken(String activeToken) {
        this.activeToken = activeToken;
        store(TokenKey, activeToken);
    }

    public void setActiveSubscriptionMessage(String message) {
        activeSubscriptionMessage = message;
        store(SubscriptionMessageKey, message);
    }

    public void setActiveUserInfo(Dictionary userInfo) {
        activeUserInfo = userInfo;
        store(UserInfoKey, userInfo);
        // Posts every time it is called, even when the value has not changed.
        // setSubscriptionActive posts only on a change.
        postChange(ChangeType.userinfo, userInfo);
    }

    public void setAllowedIssues(ArrayList<String> issues) {
        allowedIssues = issues;
        store(AllowedIssuesKey, issues);
        postChange(ChangeType.access, issues);
    }

    public void setSubscriptionActive(boolean active) {
        boolean changed = subscriptionActive != active;
        subscriptionActive = active;
        UserDefaults defaults = new UserDefaults();
        // The value is stored even when unchanged; only the notification depends on a change.
        defaults.setBool(active, SubscriptionActiveKey + storageHash);
        defaults.synchronize();
        if (changed) {
            postChange(ChangeType.subscribe, active);
        }
    }

    /** Seconds since 1970 of the last failed subscription check; 0 when the last one worked. */
    public void setLastUpdateFailedTimestamp(float timestamp) {
        lastUpdateFailedTimestamp = timestamp;
    }

    private void setGlobalCredentials(String credentials) {
        globalCredentials = credentials;
        store(GlobalCredentialsKey, credentials);
    }

    private void store(String key, Object value) {
        UserDefaults defaults = new UserDefaults();
        defaults.setObject(value, key + storageHash);
        defaults.synchronize();
    }

    private void postChange(ChangeType type, Object extra) {
        Dictionary change = new Dictionary();
        change.setObject(name, "provider");
        change.setObject(type, "type");
        // extra is set even when it is null, whereas AmazonManager leaves it out.
        change.setObject(extra, "extra");
        NotificationCenter.postNotification("KGAuthChangeNotification", this, change);
    }

    private static void send(URLRequest request, AsynchronousDownloadCompletionHandler handler) {
        if (request.URL() == null) {
            // A malformed endpoint calls the handler straight away with no data and an error that
            // is not a DomainError. A sign-in therefore reports -2, a network failure.
            handler.run(null, null, new IllegalArgumentException("Malformed endpoint"));
            return;
        }
        new AsynchronousDownloader(request, handler);
    }

    private static String encode(String value) {
        try {
            // null is encoded as an empty string, and spaces become "+", as in form encoding.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
