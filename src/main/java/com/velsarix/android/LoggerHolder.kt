package com.velsarix.android

/**
 * Holds the SDK's single logger. PushSDK.logLevel reads and sets this logger's level, so every
 * class logs through this one instance.
 */
internal object LoggerHolder {
    /**
     * There is one instance for the process, so a level set once applies to every class.
     */
    val logger = PNLogger("Velsarix")
}
