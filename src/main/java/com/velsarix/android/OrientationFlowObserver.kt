/*
 * Collects the owner's orientation flow and hands each value to a new OrientationChangeHandler,
 * suspending while collection runs.
 */
package com.velsarix.android

import kotlinx.coroutines.flow.collectLatest

internal class OrientationFlowObserver(private val owner: ActivityLifecycleHandler) {
    suspend fun observe() {
        owner.orientationFlow.collectLatest { orientation ->
            OrientationChangeHandler(owner).handle(orientation)
        }
    }
}
