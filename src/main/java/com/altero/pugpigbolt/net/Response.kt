package com.altero.pugpigbolt.net

import com.altero.pugpigbolt.util.IntegerUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max
import okhttp3.Response

private const val lastModifiedPugpigHeader = "X-Pugpig-Cache-LastModified"
private const val is304PugpigHeader = "X-Pugpig-Cache-Is-304"

val Response.lastModified : Date get() {
    val lastModifiedDate = headers.getDate(lastModifiedPugpigHeader)
    // Without the header the date falls back to the epoch, so the response looks as old as
    // possible.
    return lastModifiedDate ?: Date(0)
}

fun Response.Builder.setLastModified(date:Date) : Response.Builder {
    header(lastModifiedPugpigHeader, date.toHttpDateString())
    return this
}

val Response.is304 : Boolean get() = headers[is304PugpigHeader].toBoolean()

fun Response.Builder.setIs304(is304:Boolean) : Response.Builder {
    header(is304PugpigHeader, is304.toString())
    return this
}

/**
 * Returns true when the response is stale at staleDate, or when its age works out to exactly zero.
 */
fun Response.wasStaleAt(staleDate:Date):Boolean {
    // Standard cache header values
    val responseTime: Date? = headers.getDate("Date")
    val lastModified: Date = lastModified
    val expiresTime: Date? = headers.getDate("Expires")
    val age = headers["Age"]

    // These are our calculated values
    // correctedInitialAge is the "if it was here when we started, how old was it" value
    var correctedInitialAge = 0
    // residentTime is how long we've got this for.
    var residentTime: Int

    // Cache expiry, derived from the following two items.
    // maxAge is Cache-Control: max age
    // fudge is (expires - date header)
    // Produced by parsing maxAge and the Expires/Date headers
    var maxAge = this.cacheControl.maxAgeSeconds

    // Without max-age the value is -1, so it is clamped to zero here.
    if (maxAge <= 0 ) {
        maxAge = 0
    }

    // Step1 - calculate apparent age.
    // The apparent age is the age of the response when we got it.
    // This is calculated by looking at the Date header, and comparing with the given time.
    if (age != null) {
        // We had a specific requested age to use.
        // age is the time in seconds as specified by the server when the response was generated.
        correctedInitialAge = IntegerUtils.parse(age,0)
        // A non-positive or unparseable Age is treated as zero. A positive Age has the time from
        // lastModified to staleDate added on, e.g. Age 30 and 20 s later gives 50.
        if (correctedInitialAge > 0) {
            val delayInSeconds = -timeIntervalSince(lastModified, staleDate)
            if (delayInSeconds > 0) {
                correctedInitialAge += delayInSeconds.toInt()
            }
        } else {
            correctedInitialAge = 0
        }
    }

    if (responseTime != null) {
        val timeSinceResponseDate: Long = -timeIntervalSince(responseTime, staleDate)
        // The larger of the Age-based figure and the time since the Date header wins; a Date in
        // the future counts as zero.
        correctedInitialAge = max(correctedInitialAge, max(timeSinceResponseDate,0).toInt())
    }

    // Step2 - Apply this to the model of the time.
    if (responseTime != null && maxAge == 0 && expiresTime != null) {
        // With no max-age, freshness comes from Expires minus Date, e.g. a 600 s gap gives maxAge
        // 600.
        maxAge = timeIntervalSince(expiresTime, responseTime).toInt()
    }

    // Step3 - Calculate resident time.
    residentTime = correctedInitialAge

    // A zero age counts as stale, so a freshly stamped response without Age or with Date equal to
    // staleDate is never served fresh.
    return residentTime == 0 || residentTime > maxAge
}

/**
 * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
 */
private val STANDARD_DATE_FORMAT =
    object : ThreadLocal<DateFormat?>() {
        override fun initialValue(): DateFormat {
            // Locale.US keeps day and month names in English whatever the device locale.
            val rfc1123: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            rfc1123.isLenient = false
            rfc1123.timeZone = TimeZone.getTimeZone("GMT")
            return rfc1123
        }
    }

private fun Date.toHttpDateString(): String {
    return STANDARD_DATE_FORMAT.get()!!.format(this)
}
