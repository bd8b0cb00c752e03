package com.altero.pugpigbolt.net

import okhttp3.Request

/**
 * A max-age of zero on the request forbids serving from cache, as do no-cache and no-store.
 */
fun Request.canServeCached() = !this.cacheControl.noCache && !this.cacheControl.noStore && this.cacheControl.maxAgeSeconds != 0

/**
 * Only GET requests without a query string are considered for the cache.
 */
fun Request.shouldConsiderCache() =
    this.method == "GET" && this.url.query.isNullOrEmpty() && !this.cacheControl.noStore

/**
 * Which cached answers a download may use. Both serve a fresh cached response and go to the
 * network when it is stale; with STALE_FALLBACK a stale cached response is served when the network
 * fails.
 */
enum class CachePolicy(val canServeIfError: Boolean) {
    HTTP_STANDARD(false),
    HTTP_STANDARD_STALE_FALLBACK(true);

    fun canServe(isStale: Boolean) = !isStale

    fun shouldRevalidate(isStale: Boolean) = isStale
}
