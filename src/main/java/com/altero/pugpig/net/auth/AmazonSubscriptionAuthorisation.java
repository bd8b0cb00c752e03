/*
 * Obtains content credentials for products covered by a parent Amazon subscription SKU by calling
 * a remote endpoint with the user id, the product, the subscription SKU and its receipt token.
 * Credential requests are queued as identifier/handler pairs in one list and served one identifier
 * at a time. The head's request is sent, and when the asynchronous reply arrives every queued
 * handler for that identifier is answered before the next head is processed. The
 * processingRequests flag keeps a second download from starting while one is in flight. Failures
 * also post a KGAuthChangeNotification.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.net.AsynchronousDownloadCompletionHandler;
import com.altero.pugpig.net.AsynchronousDownloader;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.URLResponse;
import com.altero.pugpig.util.DeprecatedUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.XMLDOMParser;

import java.net.URL;
import java.util.ArrayList;

public class AmazonSubscriptionAuthorisation implements Authorisation {
    /**
     * Manager obtained from AmazonManager.registerInstance(); it supplies login state, purchase
     * state, receipt tokens and prices for the methods below.
     */
    AmazonManager manager;
    /**
     * Holds a String.format template with four %s slots, filled in validateAccess in the order
     * user id, product SKU, subscription SKU, token.
     */
    private String endPoint;
    private String parentSubscriptionSku;

    /**
     * True while a queue item is being served, from when processPendingCredentialRequests takes a
     * head until it finds the queue empty or the subscription missing.
     */
    private boolean processingRequests;
    /**
     * Flat list alternating product identifier and AuthCompletionHandler: identifiers sit at even
     * indices and each is followed by its handler, so entries are always added and removed in
     * pairs.
     */
    private ArrayList pendingCredentialsRequests = new ArrayList();

    public AmazonSubscriptionAuthorisation(String endPoint, String parentSubscriptionSku, String deviceIdentity) {
        this.manager = AmazonManager.registerInstance();

        this.endPoint = endPoint + "?user_id=%s&product_sku=%s&subs_sku=%s&token=%s";

        // The encoded uuid is appended to the finished template, so each % in it is doubled to
        // pass through String.format unchanged: an encoded "a%2Fb" is stored as "a%%2Fb" and
        // formatted back to "a%2Fb".
        if (deviceIdentity != null && deviceIdentity.length() != 0)
            this.endPoint = this.endPoint + "&uuid=" + DeprecatedUtils.urlEncode(deviceIdentity).replace("%", "%%");

        this.parentSubscriptionSku = parentSubscriptionSku;
    }
    /**
     * With an empty queue it clears processingRequests and stops; otherwise it serves the head
     * identifier. The download callback calls it again after each reply, so the queue is worked
     * through one identifier at a time until it drains.
     */
    private void processPendingCredentialRequests() {
        if (this.pendingCredentialsRequests.size() <= 0) {
            processingRequests = false;
            return;
        }

        processingRequests = true;
        String productIdentifier = (String) this.pendingCredentialsRequests.get(0);

        // The subscription is checked again at serve time, not only when the request was queued.
        if (this.manager.hasPurchased(this.parentSubscriptionSku) == true)
            this.validateAccess(productIdentifier);
        else {
            // -4 makes sendFailedNotifications fail every queued request, not just this product,
            // so the queue empties and the loop stops here.
            sendFailedNotifications(-4, null, true);
            processingRequests = false;
            NotificationCenter.postNotification("KGAuthChangeNotification", this, AmazonManager.buildNotificationDictionary(Authorisation.ChangeType.error, productIdentifier, null));
        }
    }

    /**
     * Answers, with one shared AuthError, every queued request whose identifier equals the head's,
     * or every request when errorCode is -4, and removes those pairs.
     */
    private void sendFailedNotifications(int errorCode, String errorMessage, boolean silentError) {
        int i;
        AuthError error = new AuthError(errorCode, errorMessage, null, silentError);
        String productIdentifier = (String) this.pendingCredentialsRequests.get(0);

        // Pending requests are stored as (identifier, handler) pairs; an expired subscription fails them all
        for (i = 0; i < this.pendingCredentialsRequests.size(); ) {
            String currentId = (String) this.pendingCredentialsRequests.get(i);
            if (errorCode == -4 || currentId.equals(productIdentifier)) {
                AuthCompletionHandler handler = (AuthCompletionHandler) this.pendingCredentialsRequests.get(i + 1);
                handler.run(currentId, null, null, null, error);
                // Removing at i twice drops the identifier and then the handler that shifted into
                // its slot; i is not advanced because the next pair has moved down to i.
                this.pendingCredentialsRequests.remove(i);
                this.pendingCredentialsRequests.remove(i);
            }
            else {
                i += 2;
            }
        }
    }

    /**
     * Runs every queued handler for the head identifier with the same credentials and header
     * dictionary and removes those pairs, leaving other identifiers queued. For [A,h1,B,h2,A,h3]
     * it calls h1 and h3 and leaves [B,h2].
     */
    private void sendSuccessfulNotifications(String username, String password, Dictionary params) {
        int i;
        if (this.pendingCredentialsRequests.size() > 0) {
            String productIdentifier = (String) this.pendingCredentialsRequests.get(0);

            for (i = 0; i < this.pendingCredentialsRequests.size(); ) {
                String currentId = (String)this.pendingCredentialsRequests.get(i);
                if (currentId.equals(productIdentifier)) {
                    AuthCompletionHandler handler = (AuthCompletionHandler) this.pendingCredentialsRequests.get(i + 1);
                    handler.run(currentId, username, password, params, null);
                    this.pendingCredentialsRequests.remove(i);
                    this.pendingCredentialsRequests.remove(i);
                }
                else {
                    i += 2;
                }

            }
        }
    }

    /**
     * Builds the endpoint URL for one product and fetches it asynchronously; the callback
     * classifies the XML reply, answers the matching queued handlers and then calls
     * processPendingCredentialRequests to move on.
     */
    private void validateAccess(final String productIdentifier) {
        String receipt = this.manager.tokenForSku(this.parentSubscriptionSku);

        Object[] args = { DeprecatedUtils.urlEncode(this.manager.activeUserId()), DeprecatedUtils.urlEncode(productIdentifier), DeprecatedUtils.urlEncode(this.parentSubscriptionSku), DeprecatedUtils.urlEncode(receipt) };
        URL endPointUrl = URLUtils.URLWithString(String.format(this.endPoint, args));
        URLRequest downloadRequest = new URLRequest(endPointUrl);

        new AsynchronousDownloader(downloadRequest, new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse response, byte[] bodyData, Exception connectionError) {
                // -1 stays the code for a reply that parses but has neither usable credentials nor
                // a recognised status.
                int errorCode = -1;
                String errorMessage = null;
                boolean validResponse = false;

                // A missing body or any connection error is reported as -2 without parsing.
                if (bodyData == null || connectionError != null) {
                    validResponse = false;
                    errorCode = -2;
                }
                else {
                    XMLDOMParser parser = new XMLDOMParser(bodyData);
                    // The status is read from a root error element first and from
                    // credentials/error second; only PurchaseCancelled (-3) and
                    // SubscriptionExpired (-4) change the code, case-insensitively.
                    String errorCodeString = parser.stringFromQuery("/error/@status");

                    if (errorCodeString == null)
                        errorCodeString = parser.stringFromQuery("/credentials/error/@status");

                    errorMessage = parser.stringFromQuery("/credentials/error/@message");

                    if (errorCodeString != null && errorCodeString.length() > 0) {
                        if (errorCodeString.equalsIgnoreCase("PurchaseCancelled"))
                            errorCode = -3;
                        else if (errorCodeString.equalsIgnoreCase("SubscriptionExpired"))
                            errorCode = -4;
                    }

                    String username = parser.stringFromQuery("/credentials/userid");
                    String password = parser.stringFromQuery("/credentials/password");
                    Dictionary header = parser.dictionaryFromQuery("/credentials/header", "@name");
                    boolean validCredentials = username != null && password != null && username.length() > 0 && password.length() > 0;
                    boolean validHeader = header != null && header.count() > 0;
                    // Non-empty userid and password, or at least one header entry, count as
                    // success even when an error status was also present; the status is then
                    // ignored.
                    validResponse = validCredentials || validHeader;
                    if (validResponse)
                        sendSuccessfulNotifications(username, password, header);
                }
                if (!validResponse) {
                    // A -4 from SubscriptionExpired fails every queued request, not only this
                    // product's.
                    sendFailedNotifications(errorCode, errorMessage, false);
                    NotificationCenter.postNotification("KGAuthChangeNotification", AmazonSubscriptionAuthorisation.this, AmazonManager.buildNotificationDictionary(Authorisation.ChangeType.error, productIdentifier, null));
                }
                // Called after success and failure alike, so the next queued identifier is served
                // or the flag is cleared.
                processPendingCredentialRequests();
            }
        });
    }
    @Override
    public boolean hasPurchasedProductIdentifier(String identifier) {
        // The identifier is ignored: any product counts as purchased while the parent subscription
        // is.
        return isSubscribed();
    }

    public boolean isSubscribed() {
        return this.manager.hasPurchased(parentSubscriptionSku);
    }

    @Override
    public String key() {
        return null;
    }

    public String price(String identifier) {
        return this.manager.price(identifier);
    }

    @Override
    public void requestCredentialsForProductIdentifier(String productIdentifier, AuthCompletionHandler handler) {
        // Logged-out users get -1 and unsubscribed users get -4 at once; neither request is
        // queued.
        if (this.manager.isLoggedIn() == false) {
            handler.run(productIdentifier, null, null, null, new AuthError(-1));
            return;
        }
        if (!this.isSubscribed()) {
            handler.run(productIdentifier, null, null, null, new AuthError(-4));
            return;
        }

        this.pendingCredentialsRequests.add(productIdentifier);
        this.pendingCredentialsRequests.add(handler);
        // Starts the loop only when idle; otherwise the pair waits until the in-flight reply moves
        // the queue on.
        if (!processingRequests) {
            processPendingCredentialRequests();
        }
    }

    public Boolean storeIsAvailable() {
        return AmazonManager.storeIsAvailableFlag;
    }

    /*
     * Amazon specific methods start here
     */

    /*
     Subscribes to the given product under the parent subscription.
     */
    public void subscribe(String subscriptionSku) {
        this.manager.subscribe(subscriptionSku, this.parentSubscriptionSku);
    }

}
