package com.altero.pugpigbolt.net

/**
 * How long a caller will wait for the network before a cached answer is served instead.
 * [distantFuture] means no limit: no timer is armed.
 */
data class Timeout(val seconds: Int) {
	/**
	 * The 1000L keeps the product a Long: distantFuture's Int.MAX_VALUE seconds would overflow an
	 * Int.
	 */
	val millis: Long get() = seconds * 1000L

	companion object {
		@JvmField
		val distantFuture = Timeout(Int.MAX_VALUE)
	}
}
