package com.altero.pugpig.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.altero.pugpig.app.Application;

/**
 * A message box over the activity in front: a title, a message and a dismiss button. Shown on
 * the main thread; nothing is shown while no activity is in front.
 */
public class AlertView {
    private final String title;
    private final String message;
    private final String cancelButtonTitle;

    /**
     * @param delegate          not used: the buttons only dismiss the alert
     * @param otherButtonTitles not used, as no delegate hears which button was pressed
     */
    public AlertView(String title, String message, Object delegate, String cancelButtonTitle, String... otherButtonTitles) {
        this.title = title;
        this.message = message;
        this.cancelButtonTitle = cancelButtonTitle;
    }

    public void show() {
        // Posted to the main looper, so show() may be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The front screen is looked up when the post runs, not when show() was called.
            Activity activity = Application.topActivity();
            if (activity == null || activity.isFinishing()) {
                // The alert is dropped, not queued. It is never shown later.
                return;
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(cancelButtonTitle, (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }
}
