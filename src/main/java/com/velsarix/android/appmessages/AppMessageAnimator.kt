/*
 * Plays the enter and exit animations of an app-message view from a PNDisplayAnimationBehavior,
 * folding every listed AnimationType into one ViewPropertyAnimator. Slides travel the full screen
 * height or width. When the behavior is null or the relevant config is not
 * PNAnimationConfig.Enabled, the end callback runs at once with no animation; otherwise it runs
 * from the animator's end action.
 */
package com.velsarix.android.appmessages

import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.velsarix.android.PNHelpers
import com.velsarix.android.enums.AnimationType
import com.velsarix.android.models.PNAnimationConfig
import com.velsarix.android.models.PNDisplayAnimationBehavior

class AppMessageAnimator(
	displayBehavior: PNDisplayAnimationBehavior?,
	context: Context
) : AppMessageAnimation {

	/**
	 * Read once at construction, so any later change in screen size does not affect slide
	 * distances.
	 */
	private val screenBounds = PNHelpers.getScreenBounds(context)
	private val displayBehavior = displayBehavior

	override fun animateExit(
		view: View,
		onEnd:(() -> Unit)?
	) {
		val exit = displayBehavior?.exit

		if (exit is PNAnimationConfig.Enabled) {
			var viewAnimation = view.animate()
			for (anim in exit.animations) {
				// Each type adds a target to the same animator, so the types run together; for
				// example, FADE plus SLIDE_DOWN fades to 0 while moving down one screen height.
				viewAnimation = when (anim) {
					AnimationType.FADE -> viewAnimation.alpha(0f)
					// ZOOM_IN exits by growing to twice the size, and ZOOM_OUT exits by shrinking
					// to nothing.
					AnimationType.ZOOM_IN -> viewAnimation.scaleX(2f).scaleY(2f)
					AnimationType.ZOOM_OUT -> viewAnimation.scaleX(0f).scaleY(0f)
					AnimationType.SLIDE_UP -> viewAnimation.translationY(-screenBounds.height().toFloat())
					AnimationType.SLIDE_DOWN -> viewAnimation.translationY(screenBounds.height().toFloat())
					AnimationType.SLIDE_RIGHT -> viewAnimation.translationX(screenBounds.width().toFloat())
					AnimationType.SLIDE_LEFT -> viewAnimation.translationX(-screenBounds.width().toFloat())
					else -> {
						viewAnimation
					}
				}
			}

			// The view keeps its final alpha, scale and offset afterwards; nothing here resets
			// them.
			viewAnimation
				.setDuration(exit.durationMillis.toLong())
				.setInterpolator(AccelerateDecelerateInterpolator())
				.withEndAction {
					runExitEnd(onEnd)
				}
				.start()
		} else {
			runExitEnd(onEnd)
		}
	}

	override fun animateEnter(
		view: View,
		onEnd:(() -> Unit)?
	) {
		val enter = displayBehavior?.enter

		if (enter is PNAnimationConfig.Enabled) {

			// Move the view to its start state, then animate it back to its resting state
			for (anim in enter.animations) {
				// Start states are offset from rest, so the second loop can animate back; for
				// example, SLIDE_UP starts one screen height below and rises to 0, and ZOOM_IN
				// grows from 0.2 to 1.
				when (anim) {
					AnimationType.FADE -> view.alpha = 0f
					AnimationType.ZOOM_IN -> { view.scaleX = 0.2f; view.scaleY = 0.2f; }
					AnimationType.ZOOM_OUT -> { view.scaleX = 1.5f; view.scaleY = 1.5f; }
					AnimationType.SLIDE_UP -> view.translationY = screenBounds.height().toFloat()
					AnimationType.SLIDE_DOWN -> view.translationY = -screenBounds.height().toFloat()
					AnimationType.SLIDE_RIGHT -> view.translationX = -screenBounds.width().toFloat()
					AnimationType.SLIDE_LEFT -> view.translationX = screenBounds.width().toFloat()
					else -> {}
				}
			}

			var viewAnimation = view.animate()
			for (anim in enter.animations) {
				// Every enter type ends at the resting values of alpha 1, scale 1 and translation
				// 0, whatever its start state.
				viewAnimation = when (anim) {
					AnimationType.FADE -> viewAnimation.alpha(1f)
					AnimationType.ZOOM_IN,
					AnimationType.ZOOM_OUT -> viewAnimation.scaleX(1f).scaleY(1f)
					AnimationType.SLIDE_UP,
					AnimationType.SLIDE_DOWN -> viewAnimation.translationY(0f)
					AnimationType.SLIDE_RIGHT,
					AnimationType.SLIDE_LEFT -> viewAnimation.translationX(0f)
					else -> {
						viewAnimation
					}
				}
			}

			viewAnimation
				.setDuration(enter.durationMillis.toLong())
				.setInterpolator(AccelerateDecelerateInterpolator())
				.withEndAction {
					runEnterEnd(onEnd)
				}
				.start()
		} else {
			runEnterEnd(onEnd)
		}
	}

	/**
	 * Both end hooks only invoke the callback, and a null callback does nothing.
	 */
	private fun runExitEnd(callback: (() -> Unit)?) {
		callback?.invoke()
	}

	private fun runEnterEnd(callback: (() -> Unit)?) {
		callback?.invoke()
	}
}
