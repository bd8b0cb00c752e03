package com.altero.pugpigaudio.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Hears the audio actions this app broadcasts to itself and hands each to [onAction]. It is
 * registered at run time by whoever owns the lambda (AudioServiceConnection), never in the manifest.
 */
class AudioActionBroadcastReceiver(private val onAction: (Action) -> Unit) : BroadcastReceiver() {

    enum class Action {
        /** The playback service took items into its queue from a connection made to add them. */
        MediaItemsAdded;

        /**
         * Built from the constant's name, for example
         * "com.altero.pugpigaudio.android.AudioActionBroadcastReceiver.MediaItemsAdded"; renaming
         * a constant changes its action string.
         */
        val intentAction: String
            get() = "com.altero.pugpigaudio.android.AudioActionBroadcastReceiver.$name"
    }

    val intentFilter = IntentFilter().apply {
        Action.entries.forEach { addAction(it.intentAction) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Actions that match no constant are ignored.
        Action.entries.firstOrNull { it.intentAction == intent.action }?.let(onAction)
    }

    companion object {
        /** Sends the action to this app's receivers only. */
        fun send(context: Context, action: Action) {
            // setPackage limits delivery to receivers in this app's package.
            context.sendBroadcast(Intent(action.intentAction).setPackage(context.packageName))
        }
    }
}
