package com.altero.pugpigbolt.android

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.util.JSONUtils
import com.altero.pugpigbolt.util.StringUtils

/**
 * One-time tips pointing at parts of the screen. A tip id names its title and body
 * ("tooltip_<id>_title", "tooltip_<id>_body") among the bundle's strings and its colours among the
 * theme's "tooltips". Each tip shows once; the ids seen are kept in the app's preferences until
 * [clearSeenTips]. Only one tip shows at a time.
 */
class TooltipManager {
    /**
     * The popup now showing, cleared on dismiss, which keeps tips to one at a time.
     */
    private var active: PopupWindow? = null

    fun isTipActive(): Boolean = active?.isShowing == true

    fun clearSeenTips() {
        App.getSharedPreferences().edit().remove(SEEN_KEY).apply()
    }

    /** A tip on a view of the fragment. */
    fun scheduleViewTip(id: String, fragment: Fragment, view: View) = scheduleTip(id, null, null, fragment, view, null)

    /**
     * A tip at [rect] (in [anchor]'s coordinates; the whole anchor when null), with [title] and
     * [body] replacing the id's texts when given.
     */
    fun scheduleTip(id: String?, title: String?, body: String?, fragment: Fragment, anchor: View, rect: Rect?) {
        // Seen ids and a tip already showing stop the request before anything is posted.
        if (id.isNullOrEmpty() || seen().contains(id) || isTipActive()) return
        // Posted so the anchor has been laid out and its width and height are known.
        anchor.post {
            // The fragment or view may be gone by the time this runs; the tip is then dropped and
            // not marked seen.
            if (!fragment.isAdded || !anchor.isAttachedToWindow) return@post
            show(id, title ?: StringUtils.getNamedLocalisableString("tooltip_${id}_title"),
                body ?: StringUtils.getNamedLocalisableString("tooltip_${id}_body"), anchor, rect ?: Rect(0, 0, anchor.width, anchor.height))
        }
    }

    /** From web content: {"id", "title", "body", "x", "y", "width", "height"} in CSS pixels of [webView]. */
    fun scheduleTip(json: String, fragment: Fragment, webView: WebView) {
        val tip = JSONUtils.parse(json)
        val density = webView.resources.displayMetrics.density
        // CSS pixels times density give device pixels: at density 2.5, an x of 100 becomes 250.
        val x = (tip.optDouble("x", 0.0) * density).toInt()
        val y = (tip.optDouble("y", 0.0) * density).toInt()
        // A missing width or height gives an empty rect, and the tip then shows just below the
        // point x, y.
        val rect = Rect(x, y, x + (tip.optDouble("width", 0.0) * density).toInt(), y + (tip.optDouble("height", 0.0) * density).toInt())
        // With a null default, a missing title or body falls back to the id's strings.
        scheduleTip(JSONUtils.string(tip, "id"), JSONUtils.string(tip, "title", null), JSONUtils.string(tip, "body", null), fragment, webView, rect)
    }

    private fun show(id: String, title: String?, body: String?, anchor: View, rect: Rect) {
        // With neither text nothing shows, and the id is not marked seen, so the tip can still
        // show once a string exists.
        if (title == null && body == null) return
        val context = anchor.context
        val theme = App.getTheme().tooltips[id]
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // 12dp in pixels: 36 at density 3.
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            theme?.let { setBackgroundColor(it.background_colour) }
        }
        title?.let { content.addView(TextView(context).apply { text = it; theme?.let { t -> setTextColor(t.title_colour); typeface = t.titleFont() } }) }
        body?.let { content.addView(TextView(context).apply { text = it; theme?.let { t -> setTextColor(t.body_colour); typeface = t.bodyFont() } }) }
        // Focusable, so the back key dismisses the popup.
        val popup = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        var tapped = false
        // Lets analytics tell a tap on the tip from any other way of dismissing it.
        content.setOnClickListener { tapped = true; popup.dismiss() }
        popup.setOnDismissListener {
            active = null
            App.getAnalytics().trackTooltipDismissed(id, tapped)
        }
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // Placed left-aligned with the rect and just under its bottom edge, in window coordinates.
        popup.showAtLocation(anchor, Gravity.TOP or Gravity.START, location[0] + rect.left, location[1] + rect.bottom)
        active = popup
        // Marked seen only once shown; a new set is written because the set read from preferences
        // must not be changed in place.
        App.getSharedPreferences().edit().putStringSet(SEEN_KEY, seen() + id).apply()
        App.getAnalytics().trackTooltipDisplayed(id)
    }

    /**
     * Guards against a null result from the preferences.
     */
    private fun seen(): Set<String> = App.getSharedPreferences().getStringSet(SEEN_KEY, emptySet()) ?: emptySet()

    private companion object {
        const val SEEN_KEY = "com.altero.bolt.seen_tooltips"
    }
}
