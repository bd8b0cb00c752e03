/*
 * Draws its icon in onDraw around the centre of the padded area. Setting isPlaying redraws the
 * view only when the value changes, and the paint colour is read once from textColorPrimary,
 * falling back to black.
 */
package com.altero.pugpigaudio.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * The audio players' play/pause button: it draws a play triangle while [isPlaying] is false and two
 * pause bars while it is true, in the current text colour of the theme.
 */
class AudioPlayPauseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var isPlaying = false
        set(value) {
            if (field != value) {
                field = value
                invalidate()
            }
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        val colors = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        color = colors.getColor(0, 0xff000000.toInt())
        colors.recycle()
    }
    private val path = Path()

    init {
        isClickable = true
        isFocusable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // size is half the shorter inner side and half is a quarter of it: a 48×48 view without
        // padding gives a 24 px square icon centred at (24, 24).
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 2f
        if (size <= 0) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        val half = size / 2
        if (isPlaying) {
            // Each bar is a third of the icon's width, leaving a third between them: at size 24
            // that is two 8 px bars with an 8 px gap.
            val bar = size / 3
            canvas.drawRect(cx - half, cy - half, cx - half + bar, cy + half, paint)
            canvas.drawRect(cx + half - bar, cy - half, cx + half, cy + half, paint)
        } else {
            // The path is reused across draws, so it is reset before the triangle is traced.
            path.reset()
            path.moveTo(cx - half, cy - half)
            path.lineTo(cx + half, cy)
            path.lineTo(cx - half, cy + half)
            path.close()
            canvas.drawPath(path, paint)
        }
    }
}
