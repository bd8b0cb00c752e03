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
