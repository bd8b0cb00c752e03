/*
 * Logs in with vouchers on top of PugpigAuthorisation. A login first snapshots the current
 * message, user info, allowed issues, subscription flag and token. It then installs a wrapping
 * completion handler in pendingLoginCompletion. After that it either requests an auth token or
 * sends the pending login notification at once. The wrapper always calls the caller's completion
 * first and then puts the snapshot back if the attempt failed. loginNavDirection sends the user to
 * the voucher-redemption destination only while the authorisation is enabled.
 */
package com.altero.pugpig.net.auth;

import android.text.TextUtils;

import androidx.navigation.NavDirections;

import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpigbolt.NavGraphDirections;

import java.util.ArrayList;

public class PugpigVoucherAuthorisation extends PugpigAuthorisation {
    @Override
    public void initWithName(final String name,
                             final String databaseSubDirectory,
                             final String serverRoot,
                             final String endpointRoot,
                             final String UIComponentsStoryboard) {
        super.initWithName(name, databaseSubDirectory, serverRoot, endpointRoot, UIComponentsStoryboard);
    }

    @Override
    public void loginWithSubscriberData(Dictionary subscriberData,
                                        final PugpigAuthorisationLoginCompletionHandler completion) {
        // With no network the caller gets an error built from code -9 straight away, and
        // subscriberData and the other fields are left untouched.
        if (NetworkReachability.isNetworkReachable()) {
            // The new subscriberData is stored before the snapshot is taken and is not part of it,
            // so a failed login does not bring back the previous subscriber data.
            this.subscriberData = subscriberData;

            // Remember existing credentials, so we can restore them in case of a login failure
            final String existingMessage = activeSubscriptionMessage;
            final Dictionary existingUserInfo = activeUserInfo;
            final ArrayList existingAllowedIssues = allowedIssues;
            final boolean existingSubscriptionActive = subscriptionActive;
            final String existingToken = activeToken;

            // The locals above are captured by this handler, which is why the snapshot has to be
            // taken before any token request can change the fields.
            pendingLoginCompletion = new PugpigAuthorisationLoginCompletionHandler() {
                @Override
                public void run(AuthError error) {
                    completion.run(error);

                    // Restoring happens only when three things hold: an error occurred, a
                    // non-empty token existed before, and hasLoggedIn() is now false. A first
                    // failed login with no earlier token leaves the state as the attempt left it.
                    if (error != null &&
                            !TextUtils.isEmpty(existingToken) &&
                            !hasLoggedIn()) {
                        setActiveSubscriptionMessage(existingMessage);
                        setActiveUserInfo(existingUserInfo);
                        setAllowedIssues(existingAllowedIssues);
                        setSubscriptionActive(existingSubscriptionActive);
                        setActiveToken(existingToken);
                    }
                }
            };

            // Clears any earlier failed-update time before a fresh attempt.
            setLastUpdateFailedTimestamp(0.0f);
            // An empty subscriber dictionary skips the token request and goes straight to the
            // pending login notification.
            if (this.subscriberData.count() != 0) {
                getAuthToken();
            }
            else {
                sendPendingLoginNotification();
            }
        } else {
            completion.run(errorForErrorCode(-9, null, null));
        }
    }

    @Override
    public NavDirections
    loginNavDirection(final AuthSessionType type,
                      final PugpigAuthorisationLoginCompletionHandler handler) {
        // Returns null when disabled, so callers must check before navigating.
        if (enabled) {
            return NavGraphDirections.actionGlobalRedeemVoucher();
        }
        return null;
    }
}
