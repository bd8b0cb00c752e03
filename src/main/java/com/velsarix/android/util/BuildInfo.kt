/*
 * Exposes the Android base OS build string as a read-only property.
 */
package com.velsarix.android.util

import android.os.Build

internal object BuildInfo {

    val baseOs: String
        get() = Build.VERSION.BASE_OS
}
