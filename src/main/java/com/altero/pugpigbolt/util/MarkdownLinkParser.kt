package com.altero.pugpigbolt.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.BoltTheme

/**
 * Turns the markdown-style links of a text, "[text](url)", into clickable spans showing only the
 * text; everything else is kept as written. Links take the given colour.
 */
object MarkdownLinkParser {

    /** Who opens a tapped link: the system (a browser or other app) or the app's own deep-link handling. */
    enum class LinkBehaviour {
        system,
        app
    }

    /**
     * Link text needs at least one character and no "]"; the url may hold no ")" or blank, so
     * "[a](b c)" stays plain text.
     */
    private val LINK = Regex("""\[([^\]]+)]\(([^)\s]+)\)""")

    @JvmStatic
    fun spannedStringFromMarkdownString(context: Context, markdown: String?, linkBehaviour: LinkBehaviour, linkColour: Int): Spanned =
        spannedStringFromMarkdownString(context, App.DeepLinkSource("DeepLink"), markdown, linkBehaviour, linkColour)

    /**
     * With a font style, its decorations (underline) mark the links, otherwise they are underlined.
     * onLinkClicked runs before the link is opened, so a screen can close itself first (opening may
     * navigate to another screen).
     */
    @JvmStatic
    @JvmOverloads
    fun spannedStringFromMarkdownString(
        context: Context,
        source: App.DeepLinkSource,
        markdown: String?,
        linkBehaviour: LinkBehaviour,
        linkColour: Int,
        fontStyle: BoltTheme.FontStyle? = null,
        onLinkClicked: ((Uri) -> Unit)? = null
    ): Spanned {
        // Null markdown gives an empty Spanned.
        val text = markdown ?: ""
        val builder = SpannableStringBuilder()
        var last = 0
        for (match in LINK.findAll(text)) {
            // Copies the text between the previous link and this one unchanged.
            builder.append(text, last, match.range.first)
            val start = builder.length
            builder.append(match.groupValues[1])
            // Parsed once per link; the span keeps this Uri for its click.
            val uri = Uri.parse(match.groupValues[2])
            builder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onLinkClicked?.invoke(uri)
                    open(context, source, uri, linkBehaviour)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColour
                    // Without a font style the underline is the only link marker besides the
                    // colour.
                    ds.isUnderlineText = fontStyle == null
                }
            }, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Covers the same range as the click span, so the style's decorations mark the link.
            fontStyle?.applyToSpan(builder, start, builder.length)
            // range.last is inclusive, hence the +1 to resume after the closing ")".
            last = match.range.last + 1
        }
        builder.append(text, last, text.length)
        return builder
    }

    private fun open(context: Context, source: App.DeepLinkSource, uri: Uri, linkBehaviour: LinkBehaviour) {
        when (linkBehaviour) {
            LinkBehaviour.app -> App.handleDeepLink(context, uri, source)
            LinkBehaviour.system -> try {
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).apply {
                    // Starting an activity from a context that is not an Activity needs a new
                    // task.
                    if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
            } catch (e: ActivityNotFoundException) {
                // The tap then does nothing beyond this log line.
                App.getLog().w("No app opens %s", uri)
            }
        }
    }
}
