// Stand-in for com.google.android.gms.common.ConnectionResult (Play services are not served): the status codes the app checks.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_UPDATING = 18;

    private ConnectionResult() {}
}
