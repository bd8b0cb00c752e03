/*
 * Runs on each RepeatingTask tick. Under the controller's lock, and only while no message is
 * showing, it picks one of the controller's messages whose scope is not SESSION_START and shows
 * it.
 */
package com.velsarix.android.appmessages

import com.velsarix.android.RepeatingTask
import com.velsarix.android.enums.PNSessionScope

internal class DisplayAppMessageReference(
	private val controller: AppMessageController
) : (RepeatingTask) -> Unit {

	override fun invoke(
		timer: RepeatingTask
	) {
		// Checking and showing under one lock keeps two runs from both seeing no current message.
		synchronized(controller.lock) {
			if (controller.currentMessage == null) {
				val eligibleMessages = controller.messages.filter {
					it.scope != PNSessionScope.SESSION_START
				}

				val nextMessage = controller.selectMessage(eligibleMessages)
				if (nextMessage != null) {
					controller.showMessage(nextMessage)
				}
			}
		}
	}
}
