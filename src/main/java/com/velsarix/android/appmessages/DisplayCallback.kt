package com.velsarix.android.appmessages

import com.velsarix.android.models.PNAppMessage

/** The shown message's way back to its controller when the message is dismissed. */
internal class DisplayCallback(
    val controller: AppMessageController,
    val appMessage: PNAppMessage,
) : AppMessageDismissal
