package com.velsarix.android.appmessages

import android.widget.ImageView
import com.velsarix.android.PNSettingsManager
import com.velsarix.android.models.PNAppMessage
import com.velsarix.android.models.PNApplicationConfig
import com.velsarix.android.providers.AppConfigProvider

/** The message the view shows, under the name its listeners and bridges use. */
internal val AppMessageView.appMessage: PNAppMessage
    get() = message

/** The view's close button. */
internal val AppMessageView.button: ImageView
    get() = closeButton

/** Where the provider keeps the last configuration it loaded. */
internal val AppConfigProvider.store: PNSettingsManager
    get() = settingsManager

/** The last loaded app configuration, if any. */
internal fun PNSettingsManager.getConfig(): PNApplicationConfig? = appConfig
