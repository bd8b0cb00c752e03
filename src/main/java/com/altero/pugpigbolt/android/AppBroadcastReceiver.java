package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Handle app broadcasts in a consistent way.
 * Callers add this broadcasts receiver with a map of {@link Action} -> {@link IRunnableWith}.
 */
public class AppBroadcastReceiver extends BroadcastReceiver {

    /**
     * Every broadcast action string is this prefix plus the enum constant name. onReceive strips
     * the prefix to recover the constant, so renaming a constant changes the string on both sides.
     */
    private static final String ACTION_PREFIX = "com.altero.pugpigbolt.broadcast.";

    private static final String DATA_MSG = "message";

    public enum Action {

        // Generic app events
        AppIsReady,

        // Report an edition update.
        EditionUpdate,

        // Report that a story has been read.
        StoryMarkedRead,

        // Report that the saved timeline has changed 
        SavedTimelineUpdated,

        // Report that the user's session has expired.
        SessionExpired,

        // Report that authorisation status has been altered.
        AuthorisationUpdated,

        ApplicationForegrounded,

        TextSizeChanged,

        TimelineSetChanged,

        KeyStoreWritten,

        ConsentUpdated,


    }

    /**
     * Replaced by the map passed to register, which is stored as is. Later changes the caller
     * makes to that map change what gets dispatched.
     */
    private Map<Action, IRunnableWith<Bundle>> actions = new HashMap<>();

    private Context context = null;

    /**
     * Create and register for {@code Intent} receipt.
     *
     * @param executor The context to register with.
     * @param action The one {@code Intent.Action} to respond to.
     * @param runnable The {@code Runnable to be invoked.}
     *
     * @return The newly created {@link AppBroadcastReceiver}.
     */
    public static AppBroadcastReceiver register(Context executor, Action action, IRunnableWith<Bundle> runnable) {
        // Wraps the single action in a one-entry map so both overloads register the same way.
        Map<Action, IRunnableWith<Bundle>> actions = new HashMap<>();
        actions.put(action, runnable);

        return register(executor, actions);
    }

    /**
     * Create and register.
     *
     * @param executor The context to register with.
     * @param actions A mapping from {@code Action} to {@code Runnable} to be invoked.
     *
     * @return The newly created {@code AppBroadcastReceiver}.
     */
    public static AppBroadcastReceiver register(Context executor, Map<Action, IRunnableWith<Bundle>> actions) {

        AppBroadcastReceiver receiver = new AppBroadcastReceiver();

        receiver.context = executor;
        receiver.actions = actions;

        IntentFilter intentFilter = null;
        // The first action creates the filter and the rest are added to it. An empty map leaves
        // the filter null, which the check below rejects.
        for (Action action : actions.keySet()) {
            if (Objects.isNull(intentFilter)) {
                intentFilter = new IntentFilter(ACTION_PREFIX + action.toString());
            } else {
                intentFilter.addAction(ACTION_PREFIX + action.toString());
            }
        }

        if (Objects.isNull(intentFilter)) {
            throw new RuntimeException("Must provide at least one action");
        }

        // The receiver is registered only with the app-local manager. It receives only intents
        // sent through LocalBroadcastManager, as sendBroadcast does, and not system-wide
        // broadcasts.
        LocalBroadcastManager.getInstance(executor).registerReceiver(receiver, intentFilter);

        return receiver;
    }

    /**
     * Unregister this broadcast receiver.
     */
    public void unregister() {
        // Relies on the context stored by register, so this is only meaningful for receivers
        // created there.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    /**
     * Send out a broadcast message.
     *
     * @param action The {@link Action} to broadcast
     * @param message The optional {@link Bundle} to be passed along.
     */
    public static void sendBroadcast(LocalBroadcastManager broadcastManager, Action action, Bundle message) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + action.toString());

        // With no message no extra is added, so the receiving runnable gets null.
        if (message != null) {
            intent.putExtra(DATA_MSG, message);
        }

        broadcastManager.sendBroadcast(intent);
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Objects.isNull(intent) || Objects.isNull(intent.getAction())) {
            return;
        }

        // Action.valueOf throws for any name that is not an enum constant. The filter lists only
        // prefixed constant names, so only those names arrive here.
        String actionName = intent.getAction().replace(ACTION_PREFIX, "");
        Action action = Action.valueOf(actionName);

        IRunnableWith<Bundle> runnable = this.actions.get(action);
        if (Objects.nonNull(runnable)) {
            runnable.run(intent.getBundleExtra(DATA_MSG)); // msg may be null.
        }
    }
}
