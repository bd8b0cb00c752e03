/*
 * Turns an AuthError into a localised alert. Each known code maps to a message key with an English
 * default, and an alert appears only when a message was chosen and the error does not ask to
 * suppress display.
 */
package com.altero.pugpig.net.auth;

import com.altero.pugpig.ui.AlertView;
import com.altero.pugpig.util.StringUtils;

public class AuthHelper {

    /**
     * Codes other than -1, -2, -4, -5, -6, -8 and -9 leave message null, so, for example, a -3
     * error shows nothing.
     */
    public static void displayAuthError(AuthError error) {
        String title = null;
        String message = null;

        if (error.code() == -2) {
            message = StringUtils.getLocalizedString("pugpig_autherror_networkfailure", "We were unable to connect to the network.");
        }
        else if (error.code() == -4) {
            message = StringUtils.getLocalizedString("pugpig_autherror_subscriptionexpired", "Your subscription has expired.");
        }
        else if (error.code() == -5) {
            message = StringUtils.getLocalizedString("pugpig_autherror_productunavailable", "This item is not yet available for purchase.");
        }
        else if (error.code() == -6) {
            message = StringUtils.getLocalizedString("pugpig_autherror_productaccessexpired", "You do not have access to this item.");
        }
        else if (error.code() == -8) {
            message = StringUtils.getLocalizedString("pugpig_autherror_purchasingdisabled", "In-App purchasing has been disabled.");
        }
        else if (error.code() == -9) {
            message = StringUtils.getLocalizedString("pugpig_error_no_internet_connection", "Please connect to a Wi-Fi or mobile data network.");
        }
        else if (error.code() == -1) {
            // For -1 the detail comes from the custom message, falling back to the wrapped
            // exception's localized message; with neither, the generic text is used without a
            // detail.
            String customMessage = error.customMessage();
            if (customMessage == null) {
                Exception originalError = error.originalError();
                if (originalError != null) {
                    customMessage = originalError.getLocalizedMessage();
                }
            }

            if (customMessage == null) {
                message = StringUtils.getLocalizedString("pugpig_autherror_unknown", "There was a problem with the authorisation service.");
            }
            else {
                // The localized template must keep one %s, which receives customMessage.
                message = String.format(StringUtils.getLocalizedString("pugpig_autherror_unknown_detailed", "There was a problem with the authorisation service: %s"), customMessage);
            }
        }

        // The title is only looked up once an alert will actually be shown.
        if (error.shouldSuppressDisplay() == false && message != null) {
            title = StringUtils.getLocalizedString("pugpig_title_authorisation_failed", "Authorisation Failed");
            AlertView alertView = new AlertView(title, message, null, StringUtils.getLocalizedString("pugpig_button_ok", "OK"));
            alertView.show();
        }
    }
}
