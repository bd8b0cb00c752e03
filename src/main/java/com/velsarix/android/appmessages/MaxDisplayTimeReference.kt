/*
 * When its RepeatingTask fires, logs an auto dismiss and dismisses the controller's current
 * message with false; the timer argument is unused.
 */
package com.velsarix.android.appmessages

import com.velsarix.android.LoggerHolder
import com.velsarix.android.RepeatingTask

internal class MaxDisplayTimeReference(
	private val controller: AppMessageController
) : (RepeatingTask) -> Unit {

	override fun invoke(timer: RepeatingTask) {
		LoggerHolder.logger.verbose("[j] Auto dismiss")
		controller.dismissCurrent(false)
	}
}
