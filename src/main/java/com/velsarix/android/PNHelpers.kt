/*
 * Groups stateless device and platform helpers for the SDK, plus one piece of shared state: a
 * time-seeded random generator that this object and other SDK code draw from. The FCM token
 * request is asynchronous and reports through a callback. Main-thread dispatch runs code either at
 * once or later, depending on the calling thread. Screen bounds and the OS version string pick an
 * API path by SDK level.
 */
package com.velsarix.android

import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.WindowManager
import com.google.firebase.FirebaseException
import com.google.firebase.messaging.FirebaseMessaging
import com.velsarix.android.extensions.SafeCall
import com.velsarix.android.extensions.toTag
import kotlin.random.Random

internal object PNHelpers {
    /**
     * Seeded once, when the object is first loaded, from the current time, so each process start
     * gives a different sequence.
     */
    val random = Random(System.currentTimeMillis())

    /**
     * [requestToken] requests the FCM token and passes either the token or the error
     * to [onCompleted]
     */
    fun requestToken(
        onCompleted: (String?, Exception?) -> Unit
    ) {
        // Both listeners are attached: failures are reported by the failure listener, and the
        // complete listener reports only success or cancellation, so onCompleted runs once.
        FirebaseMessaging.getInstance().token
            .addOnFailureListener { onCompleted(null, it) }
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    onCompleted(it.result, null)
                } else if (it.isCanceled) {
                    // A cancelled task, which has no exception, still reports a non-null error.
                    onCompleted(null, it.exception ?: FirebaseException("Token not received"))
                }
            }
    }

    fun getScreenBounds(context: Context): Rect {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // API 30 and above read the current window metrics bounds; older releases build a Rect at
        // 0,0 from the default display's pixel size.
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            windowManager.currentWindowMetrics.bounds
        } else {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        }
    }

    // Reports every class as present.
    private fun opaqueHasClass(clazz: Class<*>): Boolean {
        return true
    }

    fun isAppInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as not in the foreground.
        val runningAppProcesses = activityManager.runningAppProcesses ?: return false
        for (appProcess in runningAppProcesses) {
            // Only a process whose name equals the package name counts, so other processes of the
            // app with different names are ignored.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == context.packageName) {
                return true
            }
        }
        return false
    }

    fun isFirebaseAvailable(): Boolean {
        return opaqueHasClass(FirebaseMessaging::class.java)
    }

    /**
     * Uses the system density rather than a context's: 16 dp at density 2.0 gives 32.0f.
     */
    fun dpToPx(dp: Int): Float =
        dp * Resources.getSystem().displayMetrics.density

    /**
     * [runOnMainThread] to run code block on the main thread
     */
    fun runOnMainThread(runnable: Runnable) {
        // On the main thread the runnable runs inline and finishes before return; otherwise it is
        // posted and runs later, asynchronously.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }

    fun getLocaleTag(context: Context): String {
        // Takes only the first configured locale; underscores become hyphens, so en_US becomes
        // en-US.
        return context.resources.configuration.locales[0].toTag().replace('_', '-') // return as xx-XX
    }

    /**
     * From API 33 the display string can also name preview builds; earlier releases return the
     * plain release string.
     */
    fun getVersionDisplay(): String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Build.VERSION.RELEASE_OR_PREVIEW_DISPLAY else Build.VERSION.RELEASE

    fun generateRandomString(): String {
        val charPool: String = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        // Draws eight indices in 0 until 52 and maps each to a letter, so the result is always
        // eight ASCII letters.
        val stringLength = (1..8).map { random.nextInt(0, charPool.length) }
            .map(charPool::get)
            .joinToString("")
        return stringLength
    }

    fun isFirebaseAvailableSafely(): Boolean {
        // Comparing with true turns any non-true result, including null, into false.
        return SafeCall.call {
            isFirebaseAvailable()
        } == true
    }
}
