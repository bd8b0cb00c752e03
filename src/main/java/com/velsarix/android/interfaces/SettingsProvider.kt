package com.velsarix.android.interfaces

import com.velsarix.android.PreferenceStore

/** Something that keeps its state in a preference store. */
internal interface SettingsProvider {
    /**
     * Implementers expose their own store, and state is read and written through it.
     */
    val store: PreferenceStore
}
