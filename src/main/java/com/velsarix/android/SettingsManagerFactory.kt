package com.velsarix.android

import android.content.Context

/** Used by the SDK to construct a settings manager backed by a preference store keyed as "PNUserData". */
internal object SettingsManagerFactory : (Context) -> PNSettingsManager {
  /**
   * Changing this name points the SDK at a different preference file, so previously saved settings
   * would no longer be read.
   */
  private const val PREFERENCE_STORE_KEY = "PNUserData"

  override fun invoke(context: Context): PNSettingsManager {
    return PNSettingsManager(
      context,
      PNSharedPreferences(context, PREFERENCE_STORE_KEY),
    )
  }
}
