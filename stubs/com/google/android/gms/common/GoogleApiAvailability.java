// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services are not served): same check as
// GoogleApiAvailabilityLight.
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {}

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}
