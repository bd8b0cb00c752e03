/*
 * Callbacks for orientation and multi-window mode changes; both default to doing nothing.
 */
package com.velsarix.android

import com.velsarix.android.enums.DeviceOrientation

internal interface ConfigChangeListener {
    fun onOrientationChanged(newOrientation: DeviceOrientation) {}
    fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {}
}
