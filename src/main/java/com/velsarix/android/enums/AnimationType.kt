/*
 * Lists the animation kinds; each constant's value equals its name, which is also the name
 * kotlinx.serialization writes.
 */
package com.velsarix.android.enums

import kotlinx.serialization.Serializable

/**
 * Enum for animation types
 */
@Serializable
enum class AnimationType(val value: String) {
    CUT("CUT"),
    FADE("FADE"),
    ZOOM_IN("ZOOM_IN"),
    ZOOM_OUT("ZOOM_OUT"),
    SLIDE_UP("SLIDE_UP"),
    SLIDE_DOWN("SLIDE_DOWN"),
    SLIDE_RIGHT("SLIDE_RIGHT"),
    SLIDE_LEFT("SLIDE_LEFT")
}
