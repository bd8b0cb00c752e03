package com.velsarix.android.enums

enum class PNSubscriberStatus {
    SUBSCRIBED,
    DISMISSED,
    DENIED,
    NOT_DETERMINED;

    companion object {
        /**
         * A null status means permission is undetermined, and only then does isDismissed matter; 0
         * is SUBSCRIBED and any other non-null value, not just -1, is DENIED.
         */
        fun from(authorizationStatus: Int?, isDismissed: Boolean): PNSubscriberStatus {
            // When the token is registered, the authorization status will be either 0 or -1,
            // and the dismissed state will be false.
            // When permission is determined, authorizationStatus will be read from the SDK,
            // and based on that it will then be either SUBSCRIBED (0) or DENIED (-1).
            // The dismissed state is only considered when the authorization status is not yet determined (null).

            return if (authorizationStatus == null) {
                if (isDismissed) DISMISSED else NOT_DETERMINED
            } else if (authorizationStatus == 0) {
                SUBSCRIBED
            } else {
                DENIED
            }
        }

        fun from(string: String?): PNSubscriberStatus {

            // Matching ignores case by uppercasing against the constant names, so "subscribed"
            // gives SUBSCRIBED; null or unknown text falls back to NOT_DETERMINED.
            return when (string?.uppercase()) {
                DISMISSED.name -> DISMISSED
                SUBSCRIBED.name -> SUBSCRIBED
                DENIED.name -> DENIED
                NOT_DETERMINED.name -> NOT_DETERMINED
                else -> NOT_DETERMINED
            }

        }
    }
}
