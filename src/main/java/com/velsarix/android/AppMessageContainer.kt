/*
 * Dragging is split across the two touch methods. onInterceptTouchEvent watches the gesture from
 * its down event and takes it over once it moves vertically past the touch slop over the draggable
 * child. After that, onTouchEvent moves the child with the finger, clipped by allowedOffset. On
 * release it decides between animating the child off screen and springing it back to its rest
 * position.
 */
package com.velsarix.android

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.RelativeLayout
import com.velsarix.android.appmessages.ContainerCallbacks
import com.velsarix.android.enums.PNAppMessagePosition
import kotlin.math.abs

/**
 * The full-window layout an app message sits in. When [dismissOnSwipe] is set, its draggable child
 * follows a vertical drag and, let go more than a third of its height away (or flung), leaves the
 * screen and reports the dismissal to [callbacks]; a shorter drag springs back.
 */
@SuppressLint("ViewConstructor")
internal class AppMessageContainer(context: Context, private val dismissOnSwipe: Boolean) : RelativeLayout(context) {
    var position: PNAppMessagePosition = PNAppMessagePosition.CENTER
    var callbacks: ContainerCallbacks? = null
    var directionConstraint: DirectionConstraint? = null

    private var draggableChild: View? = null
    /**
     * Vertical moves within this distance are not treated as drags, so taps still reach the
     * message's own views.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downTime = 0L
    private var dragging = false

    fun setDraggableChild(view: View) {
        draggableChild = view
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        val child = draggableChild
        // Without swipe dismissal or a draggable child, every event passes to the children
        // untouched.
        if (!dismissOnSwipe || child == null) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.rawY
                downTime = event.eventTime
                dragging = false
            }
            // isOver checks only that the pointer's screen y lies within the child's vertical
            // span.
            MotionEvent.ACTION_MOVE -> if (!dragging && abs(event.rawY - downY) > touchSlop && isOver(child, event)) {
                dragging = true
            }
        }
        // Returning true steals the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val child = draggableChild
        if (!dragging || child == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> child.translationY = allowedOffset(child, event.rawY - downY)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                val offset = child.translationY
                // At least 1 ms, so the speed below never divides by zero.
                val elapsed = (event.eventTime - downTime).coerceAtLeast(1L)
                // For example, 150 px in 80 ms is 1.875 px per ms, above 1.5, so it counts as a
                // fling even when short.
                val flung = abs(offset) / elapsed > FLING_PX_PER_MS
                // For a child 300 px tall, a release 120 px away passes the 100 px third and
                // dismisses.
                if (offset != 0f && (abs(offset) > child.height / 3f || flung)) {
                    // Upward, moving by its bottom puts the child's bottom edge at the container's
                    // top; downward, moving by height minus top puts its top edge at the
                    // container's bottom.
                    val target = if (offset < 0) -(child.bottom.toFloat()) else (height - child.top).toFloat()
                    child.animate().translationY(target).setDuration(200L).withEndAction {
                        callbacks?.onDragDismissed()
                    }.start()
                } else {
                    child.animate().translationY(0f).setDuration(200L).start()
                }
            }
        }
        // While dragging, every event is consumed here.
        return true
    }

    /** The drag offset, cut where the constraint or the message's edge of the screen allows no further. */
    private fun allowedOffset(child: View, offset: Float): Float {
        val constraint = directionConstraint
        return when {
            // For a child whose bottom is at 200 with yStart 200, a 50 px downward drag gives 0;
            // coerceAtMost keeps it from pushing the child down when it already sits past yStart.
            constraint?.direction == Direction.DOWN && child.bottom + offset > constraint.yStart ->
                (constraint.yStart - child.bottom).toFloat().coerceAtMost(0f)
            // The mirror case: the top may not rise above yStart, and the result is never
            // negative.
            constraint?.direction == Direction.UP && child.top + offset < constraint.yStart ->
                (constraint.yStart - child.top).toFloat().coerceAtLeast(0f)
            else -> offset
        }
    }

    private fun isOver(child: View, event: MotionEvent): Boolean {
        val location = IntArray(2)
        child.getLocationOnScreen(location)
        return event.rawY >= location[1] && event.rawY <= location[1] + child.height
    }

    private companion object {
        const val FLING_PX_PER_MS = 1.5f
    }
}
