/*
 * Writes timestamped messages to Android's log under the logger's name, filtering each by the
 * logger's level. Every public level method funnels into one companion function, which checks the
 * level, prefixes an ISO date-time and picks the matching Log call.
 */
package com.velsarix.android

import android.util.Log
import com.velsarix.android.enums.PNLogLevel
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class PNLogger internal constructor(val name: String) {
    var logLevel = PNLogLevel.DEFAULT

    fun critical(message: String) {
        log(this, PNLogLevel.CRITICAL, message)
    }

    fun debug(message: String) {
        log(this, PNLogLevel.DEBUG, message)
    }

    fun error(message: String) {
        log(this, PNLogLevel.ERROR, message)
    }

    fun info(message: String) {
        log(this, PNLogLevel.INFO, message)
    }

    fun loggingLevelEnabled(level: PNLogLevel): Boolean {
        // The enum's ordinal order sets severity: a message passes only when its level's ordinal
        // is at least the configured one, and NONE on either side blocks everything.
        return level != PNLogLevel.NONE && this.logLevel != PNLogLevel.NONE
                && level.ordinal >= this.logLevel.ordinal
    }

    internal companion object {
        private fun log(logger: PNLogger, logLevel: PNLogLevel, message: String) {
            if (!logger.loggingLevelEnabled(logLevel)) {
                return
            }

            val formattedTime = DateTimeFormatter.ISO_DATE_TIME.format(LocalDateTime.now())
            val fullMessage = "[${formattedTime}] $message"

            // Any other level, such as DEFAULT or NONE, writes nothing even when the check passed;
            // CRITICAL goes to Log.wtf.
            when (logLevel) {
                PNLogLevel.VERBOSE -> Log.v(logger.name, fullMessage, null)
                PNLogLevel.DEBUG -> Log.d(logger.name, fullMessage, null)
                PNLogLevel.INFO -> Log.i(logger.name, fullMessage, null)
                PNLogLevel.WARN -> Log.w(logger.name, fullMessage, null)
                PNLogLevel.ERROR -> Log.e(logger.name, fullMessage, null)
                PNLogLevel.CRITICAL -> Log.wtf(logger.name, fullMessage, null)
                else -> {}
            }
        }
    }

    fun verbose(message: String) {
        log(this, PNLogLevel.VERBOSE, message)
    }

    fun warn(message: String) {
        log(this, PNLogLevel.WARN, message)
    }
}
