package com.velsarix.android.networking

/**
 * Told when the network comes back. Implementers override the step that concerns them: the HTTP
 * client replays its queued requests, the event tracker resumes its flush timer.
 */
interface ConnectionListener {
    fun drainQueue() {}

    fun resume() {}

    /**
     * Queued requests are replayed before the flush timer resumes.
     */
    fun onConnectionRestored() {
        drainQueue()
        resume()
    }
}
