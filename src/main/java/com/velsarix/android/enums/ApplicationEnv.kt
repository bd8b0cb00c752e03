package com.velsarix.android.enums

/**
 * Enum for environment type
 */
enum class ApplicationEnv {
    /**
     * Plain enum with no serial names; its constant names are its only identity.
     */
    DEVELOPMENT,
    PRODUCTION
}
