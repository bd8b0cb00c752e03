package com.altero.pugpigbolt.android

import android.view.View
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.util.JSONUtils
import com.altero.pugpigbolt.util.StringUtils
import com.google.android.material.snackbar.Snackbar

/**
 * Short messages shown at the bottom of the foreground activity. A toast id names its text
 * ("toast_<id>_message") and action label ("toast_<id>_action") among the bundle's strings and its
 * look among the theme's "toasts".
 */
class ToastManager {
    fun showToast(id: String) = show(id, null, null)

    /** With an action button that runs [action]. */
    fun showToast(id: String, action: (() -> Unit)?) = show(id, null, action)

    /** With [message] instead of the id's text. */
    fun showToast(id: String, message: String?) = show(id, message, null)

    /** From web content: {"id": ..., "message": ...}; the message is optional. */
    fun showToastFromJson(json: String) {
        val toast = JSONUtils.parse(json)
        val id = JSONUtils.string(toast, "id")
        // Without an id nothing shows, and an empty message falls back to the id's own text.
        if (id.isNotEmpty()) show(id, JSONUtils.string(toast, "message").ifEmpty { null }, null)
    }

    private fun show(id: String, message: String?, action: (() -> Unit)?) {
        // Views may only be touched on the main thread, and callers such as web content may run
        // elsewhere.
        App.runOnMainThread {
            // With no foreground activity the toast is dropped, not queued.
            val root = App.foregroundActivity()?.findViewById<View>(android.R.id.content) ?: return@runOnMainThread
            // With neither a message nor a string for the id, nothing shows.
            val text = message ?: StringUtils.getNamedLocalisableString("toast_${id}_message") ?: return@runOnMainThread
            val snackbar = Snackbar.make(root, text, Snackbar.LENGTH_LONG)
            // Without a theme entry for the id, the Snackbar keeps its default colours.
            App.getTheme().toasts[id]?.let {
                snackbar.setBackgroundTint(it.background_colour)
                snackbar.setTextColor(it.body_font_colour)
                snackbar.setActionTextColor(it.action_font_colour)
            }
            if (action != null) {
                // Falls back to the raw id as the button label when no action string exists.
                val label = StringUtils.getNamedLocalisableString("toast_${id}_action") ?: id
                snackbar.setAction(label) { action() }
            }
            snackbar.show()
        }
    }
}
