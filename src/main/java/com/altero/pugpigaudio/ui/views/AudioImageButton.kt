package com.altero.pugpigaudio.ui.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/**
 * An icon button of the audio players (skip, next, previous...). Its icon and tint come from the
 * theme through the player bindings; it draws no button background of its own.
 */
class AudioImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr) {

    init {
        // Clears the style's background so that only the themed icon shows.
        background = null
    }
}
