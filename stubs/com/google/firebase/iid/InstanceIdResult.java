// Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase is not served): an instance id and its token.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

public interface InstanceIdResult {
    @NonNull
    String getId();

    @NonNull
    String getToken();
}
