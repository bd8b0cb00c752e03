/*
 * Supplies an Activity when asked for one, or null.
 */
package com.velsarix.android.callbacks

import android.app.Activity

interface PNPlatformCallback {

    fun platformActivity(): Activity?
}
