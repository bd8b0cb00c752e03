package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.google.common.util.concurrent.FutureCallback
import okhttp3.HttpUrl

/**
 * Finishes an edition garbage collection: with the set of URLs still needed, every other cached
 * file is deleted. When the keep set could not be built nothing is deleted.
 */
fun garbageCollectionCallback(lib: EditionLibrary): FutureCallback<Set<HttpUrl>> = object : FutureCallback<Set<HttpUrl>> {
    // keep must list every URL still needed; any cached file not in it is deleted.
    override fun onSuccess(keep: Set<HttpUrl>) {
        val removed = lib.downloader.cache.removeAllExcept(keep)
        App.getLog().i("Garbage collection kept %d URLs and removed %d cached files", keep.size, removed)
    }

    override fun onFailure(t: Throwable) {
        // Only logged; with no keep set nothing is removed.
        App.getLog().w("Garbage collection failed: %s", t.message)
    }
}
