package com.altero.pugpigbolt

import com.altero.pugpigbolt.domain.BoltBundle
import com.altero.pugpigbolt.domain.BoltConfig
import org.json.JSONObject

/** The shipped bundle with one of its JSON files changed by [change], for a test's own config. */
fun shippedBundleWith(file: String, change: (JSONObject) -> Unit): BoltBundle {
    // Taken once, outside the override, so every read goes to the bundle that was active before
    // this one was built.
    val shipped = BoltBundle.activeBundle
    return object : BoltBundle(App.getContext(), BoltBundle.SHIPPED_PATH) {
        override fun getFileAsString(path: String): String? {
            val text = shipped.getFileAsString(path)
            // Only the named file is parsed and changed; every other file passes through
            // untouched. A missing or non-JSON file under that name makes JSONObject throw.
            return if (path == file) JSONObject(text).also(change).toString() else text
        }
    }
}

/** The shipped config with a Velsarix (push SDK) section carrying the app key. */
fun configWithVelsarix(key: String): BoltConfig =
    BoltConfig(shippedBundleWith("config.json") { it.put("analytics", JSONObject().put("AnalyticsVelsarix", JSONObject().put("key", key))) })
