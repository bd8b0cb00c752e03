// Stand-in for com.google.android.gms.common.GoogleApiAvailabilityLight (Play services are not served): the stand-in
// services are always present, so the check answers SUCCESS.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailabilityLight {
    private static final GoogleApiAvailabilityLight INSTANCE = new GoogleApiAvailabilityLight();

    GoogleApiAvailabilityLight() {}

    public static GoogleApiAvailabilityLight getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        if (context == null) throw new NullPointerException("context");
        // Never answers an error code such as SERVICE_MISSING, unlike the real check of the
        // installed Play services.
        return ConnectionResult.SUCCESS;
    }
}
