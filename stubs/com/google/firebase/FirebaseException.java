// Stand-in for com.google.firebase.FirebaseException (Firebase is not served): the base of Firebase errors.
package com.google.firebase;

import androidx.annotation.NonNull;

public class FirebaseException extends Exception {
    public FirebaseException(@NonNull String detailMessage) {
        super(detailMessage);
    }
}
