/*
 * Shows an in-app message as a popup: the message's HTML template renders in a WebView inside a
 * CardView, which sits on a full-screen AppMessageContainer backdrop. Construction lays out the
 * backdrop, card, WebView and close button from the message's modal, banner and fullscreen flags
 * and its theme. It then starts loading the template, either fetched from templateUrl or taken
 * inline from templateHTML, with the configured scripts injected. When the page finishes loading,
 * onPageLoaded puts the WebView into the card and runs any display that tryShow deferred; showing
 * then passes an orientation check and ends in a PopupWindow posted on the activity's root view.
 * JavaScript calls go out through dispatchMethod and evaluateFunction, and the size data the page
 * returns drives resizing and the backdrop's drag constraint.
 */
package com.velsarix.android.appmessages

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.widget.PopupWindowCompat

import com.velsarix.android.ActivityLifecycleHandler
import com.velsarix.android.ActivityUtils
import com.velsarix.android.AppMessageContainer
import com.velsarix.android.Direction
import com.velsarix.android.DirectionConstraint
import com.velsarix.android.EComm
import com.velsarix.android.LoggerHolder
import com.velsarix.android.PNHelpers
import com.velsarix.android.PushNotifications
import com.velsarix.android.PushSDK
import com.velsarix.android.R
import com.velsarix.android.UserProfile
import com.velsarix.android.callbacks.PNAppMessageViewJavascriptInterfaceCallbacks
import com.velsarix.android.enums.DeviceOrientation
import com.velsarix.android.enums.PNAppMessagePosition
import com.velsarix.android.enums.PNDeviceIdiom
import com.velsarix.android.enums.PNLogLevel
import com.velsarix.android.extensions.isTablet
import com.velsarix.android.extensions.toJsonString
import com.velsarix.android.http.HttpClient
import com.velsarix.android.enums.HTTPMethod
import com.velsarix.android.http.RequestBuilder
import com.velsarix.android.http.RequestExecutor
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNAppMessageInteraction
import com.velsarix.android.models.PNAppMessageInternalResponse
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.util.JsonConfig
import com.velsarix.android.webview.AppMessageBridge
import com.velsarix.android.webview.ECommBridge
import com.velsarix.android.webview.PushNotificationsBridge
import com.velsarix.android.webview.UserProfileBridge

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonPrimitive

import kotlin.math.floor

/**
 * Holds one message's views and display state, and receives the JavaScript-bridge callbacks, which
 * it passes on to listener.
 */
internal class AppMessageView(
    val context: Context,
    val message: PNAppMessage,
    val pushNotifications: PushNotifications,
    val userProfile: UserProfile,
    val ecomm: EComm,
    val httpClient: HttpClient,
    val appConfig: PNApplicationConfig?,
    val animate: Boolean
) : PNAppMessageViewJavascriptInterfaceCallbacks {

    /**
     * Set only in onPageLoaded; until then tryShow defers display and the WebView is not yet
     * inside the card.
     */
    var loaded = false
    /**
     * Set in onWindowShown and cleared in onClosed; showPopupWindow, displayForOrientation and
     * tryShow return early while it is true.
     */
    var displaying = false
    /**
     * tryShow compares the value before incrementing it, so the calls that see 0 through 5 go
     * ahead.
     */
    var showAttempts: Int = 0
    /**
     * Assigned by showPopupWindow; every dismiss path calls it with ?. and so does nothing while
     * it is null.
     */
    var popupWindow: PopupWindow? = null
    var listener: AppMessageJavascriptHandler? = null
    var displayCallback: DisplayCallback? = null

    /**
     * Last size applied to the WebView, in pixels, starting at the screen bounds; resizeIfChanged
     * compares against these values to skip layouts that change nothing.
     */
    var height: Int
    var width: Int

    val animator: AppMessageAnimator
    /**
     * Work to run once the page loads, keyed by name so that repeated deferrals replace each other
     * instead of stacking; tryShow stores "DeferredDisplay" here.
     */
    val deferredActions = HashMap<String, Runnable>()

    // region Ids
    private val webViewId = View.generateViewId()
    /**
     * Generated ids let RelativeLayout rules refer to the card, for example the close button's
     * ALIGN_RIGHT and ALIGN_TOP rules.
     */
    private val cardViewId = View.generateViewId()
    val backdropId = View.generateViewId()
    val closeButtonId = View.generateViewId()
    // endregion

    // region Views
    val backdrop: AppMessageContainer
    val cardView: CardView
    val webView: WebView
    val closeButton: ImageView
    // endregion

    override fun appMessageViewDidFailToDecodeJavascriptMessage(
        message: String,
        error: Throwable
    ) {
        // Each bridge callback forwards to listener; when no listener is set, the event is
        // dropped.
        listener?.appMessageViewDidFailToDecodeJavascriptMessage(message, error)
    }

    override fun appMessageViewDidReceiveJavascriptInternalMessage(message: PNAppMessageInternalResponse) {
        listener?.appMessageViewDidReceiveJavascriptInternalMessage(message)
    }

    override fun appMessageViewDidReceiveJavascriptMessage(message: PNAppMessageInteraction) {
        listener?.appMessageViewDidReceiveJavascriptMessage(message)
    }

    /**
     * Lets the bridges read the message this view is showing.
     */
    override fun currentAppMessage(): PNAppMessage {
        return message
    }

    init {
        // Initial size to screen bounds
        val bounds = PNHelpers.getScreenBounds(context)
        height = bounds.height()
        width = bounds.width()

        // Only the first schedule's behavior is consulted, for animations, swipe dismissal and
        // tap-outside dismissal; when there is no schedule the defaults apply.
        val schedule = message.schedules.firstOrNull()
        animator = AppMessageAnimator(
            schedule?.behavior?.displayAnimations,
            context
        )

        // region Backdrop
        val dismissOnSwipe =
            if (message.isModal || message.isBanner)
                schedule?.behavior?.dismissOnSwipe ?: true
            else true
        // Swipe dismissal follows the schedule only for modal or banner messages, defaulting to
        // true; every other style gets true.
        backdrop = AppMessageContainer(
            context,
            dismissOnSwipe
        ).apply {
            id = backdropId
            layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            // The dimmed shade (black at alpha 125 of 255) appears only for modal messages that
            // don't set hideShades; every other message gets a transparent backdrop.
            if (message.theme?.hideShades == true || !message.isModal) {
                setBackgroundColor(Color.TRANSPARENT)
            } else {
                background = ColorDrawable(Color.argb(125, 0, 0, 0))
            }
            position = message.position(context)

            // Lets children draw outside this view's bounds and padding.
            clipChildren = false
            clipToPadding = false

            // Modal and banner messages are inset by the theme margins; each side defaults to 16
            // dp and is converted to pixels.
            if (message.isModal || message.isBanner) {
                val margins = message.theme?.margins
                val left = PNHelpers.dpToPx(margins?.left ?: 16).toInt()
                val top = PNHelpers.dpToPx(margins?.top ?: 16).toInt()
                val right = PNHelpers.dpToPx(margins?.right ?: 16).toInt()
                val bottom = PNHelpers.dpToPx(margins?.bottom ?: 16).toInt()
                setPadding(left, top, right, bottom)

            }

            // Only modal messages react to backdrop taps, and only when the first schedule leaves
            // dismissOnTapOutside on; a tap runs the exit animation and then dismisses the popup.
            if (message.isModal) {
                val dismissOnTapOutside =
                    message.schedules.firstOrNull()?.behavior?.dismissOnTapOutside ?: true

                if (dismissOnTapOutside)
                    setOnClickListener(::onBackdropClick)
            }

            callbacks = ContainerCallbacks(this@AppMessageView)
        }
        // endregion

        // region WebView
        webView = WebView(context).apply {
            id = webViewId

            setBackgroundColor(Color.argb(1, 0, 0, 0))
            overScrollMode = View.OVER_SCROLL_NEVER
            isVerticalScrollBarEnabled = false
            isHorizontalScrollBarEnabled = false
            settings.builtInZoomControls = false
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.setSupportZoom(false)
            // Modal WebViews wrap their width and other WebViews fill it; only fullscreen messages
            // fill the height. For non-fullscreen messages, applySize later overwrites this size.
            layoutParams = RelativeLayout.LayoutParams(
                if (message.isModal) WRAP_CONTENT else MATCH_PARENT,
                if (message.isFullscreen) MATCH_PARENT else WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }

            // setWebContentsDebuggingEnabled is a process-wide static switch, so at DEBUG logging
            // it affects every WebView in the app, not just this one.
            if (LoggerHolder.logger.loggingLevelEnabled(PNLogLevel.DEBUG)) {
                WebView.setWebContentsDebuggingEnabled(true)
            }

            // JavaScript is enabled before the four bridges are added, and page scripts see the
            // bridges under the global names PushNotifications, AppMessages, UserProfile and
            // EComm.
            settings.javaScriptEnabled = true
            addJavascriptInterface(
                PushNotificationsBridge(pushNotifications, this),
                "PushNotifications"
            )
            addJavascriptInterface(
                AppMessageBridge(this@AppMessageView),
                "AppMessages"
            )
            addJavascriptInterface(
                UserProfileBridge(userProfile, this),
                "UserProfile"
            )
            addJavascriptInterface(
                ECommBridge(ecomm, this),
                "EComm"
            )
            // Page events go to WebViewClientImpl, which is given this view.
            webViewClient = WebViewClientImpl(this@AppMessageView)
        }
        // endregion

        // region CardView
        cardView = CardView(context).apply {
            id = cardViewId
            // For fullscreen width, tablets (R.bool.isTablet) wrap when the display is wider than
            // it is tall and fill otherwise, and non-tablets fill. For example, a 2560x1600 tablet
            // wraps and a 1600x2560 tablet fills. Non-fullscreen cards wrap.
            val w = if (message.isFullscreen) {
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    if ((context.resources.displayMetrics.run { widthPixels to heightPixels }
                            .let { (w, h) -> w > h })
                    ) {
                        WRAP_CONTENT
                    } else {
                        MATCH_PARENT
                    }
                } else {
                    MATCH_PARENT
                }
            } else {
                WRAP_CONTENT
            }

            // Fullscreen height fills on non-tablets and wraps on tablets; non-fullscreen cards
            // wrap.
            val h = if (message.isFullscreen)
                if (!context.resources.getBoolean(R.bool.isTablet)) MATCH_PARENT else WRAP_CONTENT
            else
                WRAP_CONTENT

            layoutParams = RelativeLayout.LayoutParams(
                w,
                h
            ).apply {
                // Card placement mirrors the popup gravity chosen in showPopupWindow: pinned to
                // the top or bottom and centred horizontally, or fully centred for FULLSCREEN and
                // CENTER.
                when (message.position(context)) {
                    PNAppMessagePosition.TOP -> {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }

                    PNAppMessagePosition.BOTTOM -> {
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        addRule(RelativeLayout.CENTER_HORIZONTAL)
                    }

                    PNAppMessagePosition.FULLSCREEN, PNAppMessagePosition.CENTER ->
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }
            // Only modal cards get a 5 dp shadow and rounded corners, and the radius comes from
            // the theme's top-left corner alone, defaulting to 8 dp.
            if (message.isModal) {
                cardElevation =
                    PNHelpers.dpToPx(5)
                radius =
                    PNHelpers.dpToPx(message.theme?.cornerRadius?.topLeft ?: 8)

            } else {
                cardElevation = 0f
            }
            clipChildren = false
            clipToPadding = false
            preventCornerOverlap = false
            // A transparent card lets the WebView's own content supply the visible background.
            setCardBackgroundColor(Color.TRANSPARENT)
        }
        // endregion

        // region Close Button
        closeButton = createCloseButton(context)
        // endregion

        // region Hierarchy
        backdrop.addView(cardView)
        // Loading starts during construction, while the WebView is still detached; it joins the
        // card only in onPageLoaded. createCloseButton above has to run after backdrop and
        // cardView are assigned, because it reads the card's id and adds itself to the backdrop.
        loadTemplate()
        // endregion

        val lifecycleObserver = AppMessageLifecycleObserver(this)
        // The observer is registered under this instance's toString(), so each view has its own
        // entry in the shared listeners map.
        ActivityLifecycleHandler.listeners[toString()] = lifecycleObserver
        // The activity is looked up from the platform callback first, then from the lifecycle
        // handler's current activity, then from the SDK instance's callbacks; if all of these are
        // null, the observer is not given an activity.
        val activity = PushSDK.pnPushSDKPlatformCallback?.platformActivity()
            ?: ActivityLifecycleHandler.instance?.let {
                it.currentActivity ?: PushSDK.getInstanceOrNull()?.platformCallbacks?.platformActivity()
            }
        if (activity != null) {
            lifecycleObserver.onActivityAvailable(activity)
        }
    }

    // region Private API
    private fun onBackdropClick(v: View) {
        // The popup is dismissed only after the exit animation finishes.
        animator.animateExit(cardView) { dismissWindow() }
    }

    /**
     * Prefers templateUrl, fetched with a GET whose body goes to loadTemplateHtml; inline
     * templateHTML is used only when the URL is null. If neither is set, an error is logged and
     * nothing is loaded.
     */
    fun loadTemplate() {
        val templateUrl = message.templateUrl
        if (templateUrl != null) {
            val request = RequestBuilder()
                .setMethod(HTTPMethod.GET, null)
                .setUrl(templateUrl)
                .build()

            (httpClient as RequestExecutor).send(
                request,
                ::onTemplateResult,
                { throwable -> onTemplateError(templateUrl, throwable) }
            )
        } else {
            val templateHtml = message.templateHTML
            if (templateHtml != null) {
                loadTemplateHtml(templateHtml)
            } else {
                LoggerHolder.logger.error("[$TAG] ${message.id} No template provided!")
            }
        }
    }

    /**
     * Only the body string s is used; the other two values are ignored.
     */
    private fun onTemplateResult(s: String, i: Int, response: String?) {
        loadTemplateHtml(s)
    }

    /**
     * If the fetch fails, the WebView loads the template URL itself, and that call is moved to the
     * main thread because WebView methods must run there.
     */
    private fun onTemplateError(templateUrl: String, throwable: Throwable) {
        LoggerHolder.logger.error(throwable.stackTraceToString())
        PNHelpers.runOnMainThread { loadUrlInWebView(templateUrl) }
    }

    private fun loadUrlInWebView(templateUrl: String) {
        webView.loadUrl(templateUrl)
    }

    /**
     * Script injection runs on the calling thread, which can be the HTTP callback's thread; only
     * the WebView load is moved to the main thread.
     */
    fun loadTemplateHtml(templateHtml: String) {
        val insertedHTML = injectScripts(templateHtml)
        PNHelpers.runOnMainThread {
            loadHtml(insertedHTML)
        }
    }

    /**
     * Wraps each configured script in its own script block, joins the blocks with newlines and
     * inserts them right after the first <head>, or after the first <html> if there is no <head>.
     * Example: for "<html><head><title>", <head> is at index 6, so the offset is 12 and the
     * scripts go just before <title>. Matching is literal, so a tag with attributes such as <html
     * lang=...> is not found. If neither tag is found, the HTML is returned without scripts.
     */
    fun injectScripts(templateHtml: String): String {
        val scriptHtml = appConfig?.appMessages?.scripts
            ?.map {
                """
            <script>
                $it
            </script>
        """.trimIndent()
            }
            ?.joinToString("\n") { it }

        var anchor: String?
        var offset: Int

        if (templateHtml.indexOf("<head>") != -1) {
            anchor = "<head>"
            offset = templateHtml.indexOf(anchor) + anchor.length

        } else if (templateHtml.indexOf("<html>") != -1) {
            anchor = "<html>"
            offset = templateHtml.indexOf(anchor) + anchor.length

        } else {
            anchor = null
            offset = 0
        }

        return if (
            anchor != null
        ) {
            with(templateHtml) {
                "${
                    substring(
                        0,
                        offset
                    )
                }${scriptHtml ?: ""}${templateHtml.substring(offset)}"
            }
        } else {
            templateHtml
        }
    }

    /**
     * The HTML goes to loadData base64-encoded without padding, so it needs no percent-escaping,
     * and the charset is declared as UTF-8 to match encodeToByteArray.
     */
    private fun loadHtml(str: String) {
        webView.loadData(
            Base64.encodeToString(
                str.encodeToByteArray(),
                Base64.NO_PADDING
            ),
            "text/html; charset=utf-8",
            "base64"
        )
    }

    /**
     * Receives the AdjustMessageDims reply but doesn't read it. Modal messages also request
     * GetMessageMetaData so that onRectReceived can resize the WebView. Once the WebView has
     * content, a top banner gets a DOWN constraint starting at the card's bottom edge and a bottom
     * banner gets an UP constraint starting at its top edge; other positions keep whatever
     * constraint they already have.
     */
    private fun onContentHeightChanged(height: String) {
        if (message.isModal) {
            dispatchMethod("GetMessageMetaData") {
                onRectReceived(it)
            }
        }

        if (webView.contentHeight > 0) {
            // A1) Configure top/down constraint yStart
            // A2) Configure bottom/up constraint yStart
            when {
                message.isTopBanner(context) -> {
                    backdrop.directionConstraint = DirectionConstraint(
                        Direction.DOWN,
                        cardView.bottom
                    )
                }

                message.isBottomBanner(context) -> {
                    backdrop.directionConstraint = DirectionConstraint(
                        Direction.UP,
                        cardView.top
                    )
                }
            }

            backdrop.directionConstraint?.let {
                LoggerHolder.logger.verbose("[$TAG] ${message.id} Set ${backdrop.directionConstraint}")
            }
        }
    }

    /**
     * Parse out the width/height from the [data] so we know what size to make the web view
     */
    private fun onRectReceived(data: String) {
        try {
            val jsonObject = JsonConfig.json.decodeFromString(JsonObject.serializer(), data)
            // Each dimension is read in dp, truncated to Int, converted to pixels and applied on
            // its own, and a missing one leaves that side unchanged. Example: a rect.height of
            // 120.7 becomes 120 dp before dpToPx.
            val height = doubleAtPath(jsonObject, "rect.height")
            if (height != null) {
                resizeIfChanged(width, PNHelpers.dpToPx(height.toInt()).toInt())
            }
            val width = doubleAtPath(jsonObject, "rect.width")
            if (width != null) {
                resizeIfChanged(PNHelpers.dpToPx(width.toInt()).toInt(), this.height)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This runs even when parsing throws, so a layout pass is still requested.
        webView.requestLayout()
    }

    /**
     * Walks the keys of [path] through nested objects of [root] and reads the number at its end,
     * or null when a step is missing or the value can't be read.
     */
    private fun doubleAtPath(root: JsonElement, path: String): Double? {
        if (path.isBlank()) return null
        // Blank paths return null at once. The keys are reversed so that removeLastOrNull pops
        // them in path order. Example: for "rect.height", rect is popped and the walk steps into
        // root["rect"]; then height is popped and, with no keys left, its number is read. A
        // missing last key or a non-numeric value throws and becomes null.
        val keys = path.split('.').reversed().toMutableList()
        var key = keys.removeLastOrNull()
        var current: JsonElement? = root
        while (key != null) {
            // A missing intermediate key gives null, and like any non-object value it fails this
            // cast and ends the walk with null.
            val jsonObject = current as? JsonObject ?: break
            if (keys.isEmpty()) {
                return try {
                    jsonObject.getValue(key).jsonPrimitive.double
                } catch (e: Throwable) {
                    null
                }
            }
            current = jsonObject[key]
            key = keys.removeLastOrNull()
        }
        return null
    }

    /**
     * The body runs only on the first call. It attaches the layout listener, puts the WebView into
     * the card, makes the card the draggable child and then runs every deferred action, such as a
     * pending display.
     */
    fun onPageLoaded() {
        if (!loaded) {
            webView.viewTreeObserver.addOnGlobalLayoutListener(WebViewLayoutListener(this))
            backdrop.y
            backdrop.y
            cardView.addView(webView)
            backdrop.setDraggableChild(cardView)
            // loaded is set before the deferred actions run, so a deferred tryShow sees the page
            // as loaded and goes on to display it.
            loaded = true
            LoggerHolder.logger.debug("[$TAG] ${message.id} Loaded")

            for ((_, runnable) in deferredActions) {
                runnable.run()
            }
        }
    }

    private fun dismissWindow() {
        popupWindow?.dismiss()
    }

    /**
     * Sends the page its context in this order: platform, phone or tablet, style, position,
     * orientation, then screen size in dp. The AdjustMessageDims reply triggers
     * onContentHeightChanged.
     */
    fun sendPlatformInfo() {
        dispatchMethod("SetPlatform", "android")
        dispatchMethod(
            "SetDevice",
            (if (context.isTablet) PNDeviceIdiom.TABLET else PNDeviceIdiom.PHONE).name
                .lowercase()
        )
        dispatchMethod("SetAppMessageStyle", message.style.name.lowercase())
        dispatchMethod("SetPosition", message.position(context).name.lowercase())
        dispatchMethod(
            "SetOrientation",
            (if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) DeviceOrientation.PORTRAIT else DeviceOrientation.LANDSCAPE).name
                .lowercase()
        )
        // Pixel sizes are divided by the system density and floored. Example: 1080 px at density
        // 2.625 gives 411.43, which is sent as 411.0.
        context.resources.displayMetrics.run { widthPixels to heightPixels }
            .let { (width, height) ->
                LoggerHolder.logger.verbose("[$TAG${webView.width}, ${webView.height}")
                dispatchMethod(
                    "AdjustMessageDims",
                    mapOf(
                        "width" to floor((width / Resources.getSystem().displayMetrics.density).toDouble())
                            .toFloat(),
                        "height" to floor((height / Resources.getSystem().displayMetrics.density).toDouble())
                            .toFloat()
                    )
                ) {
                    onContentHeightChanged(it)
                }
            }
    }

    /**
     * Fullscreen messages are not resized here; other messages apply a new size only when a
     * dimension differs from the stored one, and then on the main thread.
     */
    fun resizeIfChanged(width: Int, height: Int) {
        if (!message.isFullscreen && (height != this.height || width != this.width)) {
            PNHelpers.runOnMainThread {
                applySize(width, height)
            }
        }
    }

    /**
     * Stores the new size first, then reassigns the WebView's layoutParams so the view is laid out
     * again at that size.
     */
    private fun applySize(width: Int, height: Int) {
        LoggerHolder.logger.debug("[$TAG] Updating Width: $width, ${this.width} Height: $height, ${this.height}")
        this.height = height
        this.width = width

        val layoutParams = webView.layoutParams
        layoutParams.height = this.height
        layoutParams.width = this.width
        webView.layoutParams = layoutParams
    }

    /**
     * Shows the app message in a popup window over [activity], on the main thread.
     *
     * @param activity Activity to display the app message view with. Generally, this can be any
     * Activity.
     */
    internal fun showPopup(activity: Activity) {
        PNHelpers.runOnMainThread {
            prepareAndShow(
                activity = activity,
                completion = null
            )
        }
    }

    /**
     * Before the page loads, this only records a deferred display for onPageLoaded to run; once
     * the page is loaded and not displaying, it shows on the current activity. Because the counter
     * is compared before it is incremented, the seventh call is the first to stop with an error.
     */
    fun tryShow() {
        if (showAttempts++ > 5) {
            LoggerHolder.logger.error("[$TAG] ${message.id} Unable to show after 5 attempts")
            return
        }

        if (!loaded) {
            deferredActions["DeferredDisplay"] = Runnable { retryDeferredDisplay() }
        } else if (displaying) {
            LoggerHolder.logger.verbose("[$TAG] ${message.id} Already displaying")
        } else {
            LoggerHolder.logger.verbose("[$TAG] ${message.id} Initiating display")
            ActivityUtils.runOnCurrentActivity {
                showWhenActivityReady(it)
            }
        }
    }

    /**
     * Removes its own entry before retrying, so the retry can record a new one if the page is
     * still not loaded.
     */
    private fun retryDeferredDisplay() {
        deferredActions.remove("DeferredDisplay")
        tryShow()
    }

    private fun showWhenActivityReady(activity: Activity) {
        if (!displaying) {
            displayForOrientation(activity)
        }
    }

    /**
     * A theme orientation limits display to that orientation; when the device doesn't match,
     * nothing is shown and displaying stays false, so a later call can still show the message.
     */
    fun displayForOrientation(activity: Activity) {
        if (displaying) {
            LoggerHolder.logger.verbose("[$TAG] ${message.id} is already displaying... AGAIN!")
            return
        }

        LoggerHolder.logger.verbose("[$TAG] ${message.id} Displaying")
        val isPortrait = activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val isLandscape = activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        when (message.theme?.orientation) {
            null -> {
                showPopup(activity)
            }
            DeviceOrientation.PORTRAIT -> {
                if (isPortrait) {
                    showPopup(activity)
                }
            }
            DeviceOrientation.LANDSCAPE -> {
                if (isLandscape) {
                    showPopup(
                        activity = activity
                    )
                }
            }
        }
    }

    /**
     * Dismisses the App Message View
     * @param immediate if true, will skip the exit animation.
     */
    fun closeMessage(immediate: Boolean) {
        // The close runs on the main thread because it touches the popup and animates the card.
        PNHelpers.runOnMainThread { onClosed(immediate) }
    }

    /**
     * Updates the display state and dismisses the popup window.
     *
     * @param skipAnimation if the message should skip the exit animation sequence.
     */
    private fun onClosed(skipAnimation: Boolean) {
        // displaying is cleared immediately, before any exit animation ends, so the flag does not
        // block a new show.
        displaying = false
        if (skipAnimation) {
            popupWindow?.dismiss()
        } else {
            animator.animateExit(cardView) { dismissWindow() }
        }
    }

    /**
     * Marks the view as displaying; the enter animation, and the completion after it, run only
     * when animate is true.
     */
    private fun onWindowShown(completion: Runnable?, popupWindow: PopupWindow) {
        displaying = true
        if (animate) {
            animator.animateEnter(cardView) { completion.runIfNotNull() }
        }
    }

    private fun Runnable?.runIfNotNull() {
        if (this != null) run()
    }

    /**
     * Builds a 16 dp square close icon aligned to the card's top-right corner. Its 6 dp elevation
     * is higher than the modal card's 5 dp, which keeps it drawn above the card.
     */
    fun createCloseButton(context: Context) =
        ImageView(context).apply {
            id = closeButtonId
            setImageResource(R.drawable.ic_close)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            layoutParams = RelativeLayout.LayoutParams(
                PNHelpers.dpToPx(16).toInt(),
                PNHelpers.dpToPx(16).toInt()
            ).apply {
                addRule(RelativeLayout.ALIGN_RIGHT, cardView.id)
                addRule(RelativeLayout.ALIGN_TOP, cardView.id)
            }
            setOnClickListener(::onCloseClicked)
            elevation = PNHelpers.dpToPx(6)
            backdrop.addView(this)
            bringToFront()
        }

    /**
     * Plays the exit animation and then dismisses the popup; for modal messages, the popup's
     * dismiss listener then reports to displayCallback.
     */
    private fun onCloseClicked(v: View) {
        animator.animateExit(cardView) { hidePopup() }
    }

    private fun hidePopup() {
        popupWindow?.dismiss()
    }
    // endregion

    companion object {
        val TAG: String = AppMessageView::class.java.simpleName
    }

    // region Dispatch
    private fun handleBridgeResponse(
        function: String,
        callback: ValueCallback<String>?,
        response: String?
    ) {
        LoggerHolder.logger.verbose("[$function response]: $response")
        // evaluateJavascript returns the stringify result as a JSON string literal, and cutting
        // off the first and last characters and deleting every backslash turns it back into JSON.
        // Example: a reply "{\"a\":1}", including its quotes, becomes {"a":1}, which is parsed and
        // re-encoded for the callback. Blank, "null" and unparsable replies reach the callback as
        // received, and a parsed reply is dropped when there is no callback.
        if (!response!!.isBlank() && response != "null") {
            try {
                val element = JsonConfig.json.decodeFromString(
                    JsonElement.serializer(),
                    response.substring(1, response.length - 1).replace("\\", "")
                )
                if (callback != null) {
                    callback.onReceiveValue(Json.encodeToString(JsonElement.serializer(), element))
                    return
                }
            } catch (e: Exception) {
                LoggerHolder.logger.error("Unable to parse $function response")
                callback?.onReceiveValue(response)
            }
        } else {
            LoggerHolder.logger.verbose("Bridge function, $function, completed without response")
            callback?.onReceiveValue(response)
        }
    }

    /**
     * Builds a JavaScript call from the method name and one argument: null gives (null), numbers
     * become doubles, strings are wrapped in single quotes and maps are serialized to JSON. Any
     * other type, or a map that fails to serialize, sends (). Example:
     * dispatchMethod("SetPosition", "top") evaluates SetPosition('top'), and passing 5 gives
     * (5.0).
     */
    fun dispatchMethod(
        method: String,
        data: Any? = null,
        function: ((String) -> Unit)? = null
    ) {
        val args = when (data) {
            null -> "(null)"
            is Number -> "(${data.toDouble()})"
            is Boolean -> "($data)"
            is String -> "('$data')"
            is Map<*, *> -> try {
                "(${data.toJsonString()})"
            } catch (e: Exception) {
                LoggerHolder.logger.error("Error dispatching method with data: $data")
                "()"
            }
            else -> "()"
        }

        LoggerHolder.logger.verbose("[$TAG] [invoker]: $args")

        evaluateFunction(
            method + args
        ) {
            function?.invoke(it)
        }
    }

    /**
     * Wrapping the expression in JSON.stringify makes the page's return value come back as a
     * string, which then goes through handleBridgeResponse.
     */
    fun evaluateFunction(
        function: String,
        callback: ValueCallback<String>?
    ) {
        webView.evaluateJavascript(
            "javascript:JSON.stringify($function);",
            ValueCallback<String> {
                handleBridgeResponse(function, callback, it)
            }
        )
    }
    // endregion

    fun showPopupWindow(
        activity: Activity,
        v: AppMessageContainer,
        completion: (PopupWindow) -> Unit
    ) {
        // Showing again while displaying does nothing, and this guard also skips the completion.
        if (displaying) {
            return
        }

        val popupDrawable = ColorDrawable(Color.TRANSPARENT)
        // Gravity matches the card's layout rules; for FULLSCREEN and CENTER it only centres
        // horizontally, and the card's CENTER_IN_PARENT rule inside the full-size backdrop
        // provides the vertical centring.
        val gravity =
            when (message.position(context)) {
                PNAppMessagePosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
                PNAppMessagePosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                PNAppMessagePosition.FULLSCREEN, PNAppMessagePosition.CENTER -> Gravity.CENTER_HORIZONTAL
            }

        // The popup fills the window and is focusable; with clipping disabled, the window may
        // extend beyond the screen's bounds.
        val popupWindow = PopupWindow(
            v,
            MATCH_PARENT,
            MATCH_PARENT,
            true
        )
        popupWindow.setBackgroundDrawable(popupDrawable)
        popupWindow.isTouchable = true
        popupWindow.isClippingEnabled = false
        // Only modal popups report dismissal to displayCallback; non-modal popups just turn off
        // outside touches.
        if (!message.isModal) {
            popupWindow.isOutsideTouchable = false
        } else {
            popupWindow.setOnDismissListener {
                onPopupDismissed()
            }
        }
        // Fullscreen and bottom-banner messages use the raw window type 1000, and all other
        // messages attach as an application dialog sub-window.
        PopupWindowCompat.setWindowLayoutType(
            popupWindow, (
                    if (message.isFullscreen || message.isBottomBanner(
                            context
                        )
                    ) 1000 else WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                    )
        )

        // Shown from a post on the activity's root view
        activity
            .findViewById<View>(android.R.id.content)
            ?.rootView
            ?.post { popupWindow.showAtLocation(activity.window.decorView.rootView, gravity, 0, 0) }
        // popupWindow is assigned and completion runs synchronously, before the posted
        // showAtLocation, so displaying becomes true before the window is on screen. If the
        // content view isn't found, nothing is posted but completion still runs.
        this.popupWindow = popupWindow
        completion(popupWindow)
    }

    private fun onPopupDismissed() {
        displayCallback?.onDismiss(this)
    }

    fun prepareAndShow(
        activity: Activity,
        completion: Runnable?
    ) {
        // The close button's visibility is reset on every show, from the message's
        // closeButtonVisible.
        if (!message.closeButtonVisible) {
            closeButton.visibility = View.GONE
        } else {
            closeButton.visibility = View.VISIBLE
        }
        // Each call registers a new CloseButtonLayoutListener on the close button.
        closeButton.viewTreeObserver.addOnGlobalLayoutListener(CloseButtonLayoutListener(this@AppMessageView))
        showPopupWindow(
            activity,
            backdrop
        ) { onWindowShown(completion, it) }
    }
}
