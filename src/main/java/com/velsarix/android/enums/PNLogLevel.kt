package com.velsarix.android.enums

/**
 * An enum that represents the different log levels supported by Velsarix
 */
enum class PNLogLevel {

    /**
     * Verbose level
     */
    VERBOSE,

    /**
     * Debug level
     */
    DEBUG,

    /**
     * Info level
     */
    INFO,

    /**
     * Warn level
     */
    WARN,

    /**
     * Error level
     */
    ERROR,

    /**
     * Critical level
     */
    CRITICAL,

    /**
     * No logs level
     */
    NONE;

    /**
     * DEFAULT is NONE, so unrecognised input turns logging off.
     */
    companion object {
        val DEFAULT = NONE

        /**
         * Returns a PNLogLevel from a String, returns default if the value is invalid
         *
         * @param string The String to parse
         * @return PNLogLevel based on the String
         */
        internal fun from(string: String?) : PNLogLevel {
            // Matching is case-insensitive: "warn" and "Warn" both give WARN; null or an unknown
            // string gives DEFAULT.
            return when (string?.uppercase()) {
                "VERBOSE" -> VERBOSE
                "DEBUG" -> DEBUG
                "INFO" -> INFO
                "WARN" -> WARN
                "ERROR" -> ERROR
                "CRITICAL" -> CRITICAL
                "NONE" -> NONE
                else -> DEFAULT
            }
        }
    }
}
