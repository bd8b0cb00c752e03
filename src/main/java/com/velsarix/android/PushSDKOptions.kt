package com.velsarix.android

import android.app.Application

/** What the SDK is started with. */
internal data class PushSDKOptions(val appKey: String, val context: Application)
