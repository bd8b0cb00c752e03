package com.velsarix.android

/** A direction a message can be dragged in. */
internal enum class Direction {
    /**
     * UP and DOWN are the only directions a DirectionConstraint limits.
     */
    UP,
    DOWN,
}

/**
 * Keeps a dragged message from moving in [direction] past its resting edge [yStart] (in pixels of
 * the container): a top banner cannot be pulled down, a bottom banner cannot be pushed up.
 */
internal data class DirectionConstraint(val direction: Direction, val yStart: Int)
