/*
 * Shares a link as plain text through the system chooser, which is started from the foreground
 * activity or, when there is none, from the application context.
 */
package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;

/**
 * The system share sheet.
 */
public class Share {
    /** Shares a link, with title as the subject when given. */
    public void sendShareUriIntent(String uri, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, uri);
        if (!TextUtils.isEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);
        Intent chooser = Intent.createChooser(send, title);
        Activity activity = App.foregroundActivity();
        Context context = activity != null ? activity : App.getContext();
        // Starting an activity from a non-activity context needs a new task; without this flag the
        // start fails.
        if (activity == null) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
