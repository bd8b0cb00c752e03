/*
 * Lists the reasons for exiting, each paired with a readable description of its cause.
 */
package com.velsarix.android.enums

/**
 * Enum for exit reason
 */
enum class PNExitReason(val description: String) {
    UDR("User deletion requested"),
    PERMISSIONS_DENIED("User denied notification permissions"),
    PERMISSIONS_DISMISSED("User dismissed notification permissions"),
    APP_CONFIG_LOAD_FAILURE("Unable to load application config"),
    /**
     * Unlike the user-driven reasons above, these two describe missing libraries.
     */
    GOOGLE_PLAY_SERVICES_MISSING("GooglePlayServices cannot be found"),
    FIREBASE_LIBRARY_MISSING("Firebase library cannot be found");
}
