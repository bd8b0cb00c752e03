// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase is not served): the legacy id API, answered
// from the messaging token, whose part before ':' is the instance id. Needs the default FirebaseApp.
package com.google.firebase.iid;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** Throws IllegalStateException while the default FirebaseApp is not initialised. */
    @NonNull
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    @NonNull
    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> source = new TaskCompletionSource<>();
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                source.setException(task.getException());
                return;
            }
            String token = task.getResult();
            String id = token.substring(0, Math.max(0, token.indexOf(':')));
            source.setResult(new InstanceIdResult() {
                @NonNull
                @Override
                public String getId() {
                    return id;
                }

                @NonNull
                @Override
                public String getToken() {
                    return token;
                }
            });
        });
        return source.getTask();
    }
}
