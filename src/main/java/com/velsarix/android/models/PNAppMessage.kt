package com.velsarix.android.models

import android.content.Context
import com.velsarix.android.enums.DeviceOrientation
import com.velsarix.android.enums.PNAppMessagePosition
import com.velsarix.android.enums.PNAppMessageStyle
import com.velsarix.android.enums.PNAppMessageType
import com.velsarix.android.enums.PNSessionScope
import com.velsarix.android.extensions.isTablet
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An in-app message: an HTML page ([templateUrl] or [templateHTML]) shown full screen, as a modal
 * or as a banner, with the schedules that decide when it shows.
 */
@Serializable
data class PNAppMessage(
    val id: String,
    val type: PNAppMessageType = PNAppMessageType.MESSAGE,
    val style: PNAppMessageStyle = PNAppMessageStyle.UNKNOWN,
    @SerialName("position") val positionConfig: PNAppMessagePositionConfig? = null,
    @SerialName("display_conditions") val displayConditions: PNAppMessageDisplayConditions? = null,
    val scope: PNSessionScope = PNSessionScope.SESSION_TIME_IN_APP,
    val schedules: List<Schedule> = emptyList(),
    val theme: Theme? = null,
    @SerialName("template_url") val templateUrl: String? = null,
    @SerialName("template_html") val templateHTML: String? = null,
    @SerialName("close_button_visible") val closeButtonVisible: Boolean = true,
) {
    /**
     * Style holds a single value, so at most one of these three is true.
     */
    val isModal: Boolean get() = style == PNAppMessageStyle.MODAL
    val isBanner: Boolean get() = style == PNAppMessageStyle.BANNER
    val isFullscreen: Boolean get() = style == PNAppMessageStyle.FULLSCREEN

    /**
     * A full-screen message fills the screen. Otherwise the position configured for the device
     * class applies; without one a banner sits at the top and a modal in the centre.
     */
    fun position(context: Context): PNAppMessagePosition {
        // Full screen wins over any configured position.
        if (isFullscreen) return PNAppMessagePosition.FULLSCREEN
        // Tablets read the tablet position and every other device the mobile one.
        val configured = if (context.isTablet) positionConfig?.tablet else positionConfig?.mobile
        // A modal or an unknown style without a position is centred; only a banner defaults to the
        // top.
        return configured ?: if (isBanner) PNAppMessagePosition.TOP else PNAppMessagePosition.CENTER
    }

    /**
     * A banner with no configured position counts as a top banner.
     */
    fun isTopBanner(context: Context): Boolean = isBanner && position(context) == PNAppMessagePosition.TOP

    /**
     * True only when BOTTOM is configured for this device class.
     */
    fun isBottomBanner(context: Context): Boolean =
        isBanner && position(context) == PNAppMessagePosition.BOTTOM

    /**
     * A message may hold several schedules; the controller takes the first redisplay rule and the
     * first auto-dismiss time it finds among them.
     */
    @Serializable
    data class Schedule(
        val trigger: OrTrigger? = null,
        val redisplay: PNAppMessageRedisplayBehavior? = null,
        val behavior: Behavior? = null,
    )

    @Serializable
    data class Behavior(
        @SerialName("display_animations") val displayAnimations: PNDisplayAnimationBehavior? = null,
        @SerialName("dismiss_gestures") val dismissGestures: PNAppMessageDismissGestures? = null,
        // Seconds after which a displayed message closes by itself; null keeps it until dismissed.
        @SerialName("auto_dismiss_seconds") val autoDismissSeconds: Long? = null,
    ) {
        /**
         * Null rather than false when no gestures are configured, so callers pick their own
         * default.
         */
        val dismissOnSwipe: Boolean? get() = dismissGestures?.onSlide
        val dismissOnTapOutside: Boolean? get() = dismissGestures?.onTapOutside
    }

    /**
     * Look of the message; margins and corner radius are in dp.
     */
    @Serializable
    data class Theme(
        @SerialName("hide_shades") val hideShades: Boolean? = null,
        val margins: Margins? = null,
        @SerialName("corner_radius") val cornerRadius: CornerRadius? = null,
        val orientation: DeviceOrientation? = null,
    )

    /**
     * Each side is in dp and may be null on its own, leaving that side unset.
     */
    @Serializable
    data class Margins(
        val left: Int? = null,
        val top: Int? = null,
        val right: Int? = null,
        val bottom: Int? = null,
    )

    /**
     * Only the top-left radius is read from the JSON.
     */
    @Serializable
    data class CornerRadius(@SerialName("top_left") val topLeft: Int? = null)
}

/**
 * How a message animates in and out; null means no animation.
 */
@Serializable
data class PNDisplayAnimationBehavior(
    val enter: PNAnimationConfig? = null,
    val exit: PNAnimationConfig? = null,
)
