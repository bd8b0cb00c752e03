package com.velsarix.android.http

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Where and how requests run: timeouts in milliseconds, the executor that performs the blocking
 * I/O, and the main-thread handler results are posted to.
 */
class HttpConfig(
    val readTimeout: Int = 15_000,
    val connectTimeout: Int = 15_000,
    val executor: Executor = Executors.newCachedThreadPool(),
    val mainThread: MainThread = MainThread(),
) {
    /**
     * Built on the main looper by default, so results posted to it run on the UI thread.
     */
    class MainThread(val handler: Handler = Handler(Looper.getMainLooper()))
}
