package com.velsarix.android

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Looper
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.InitializationProvider
import com.velsarix.android.networking.NetworkMonitor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pushbackend.PushBackend
import java.io.File
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/** Starts the backend stand-in for the SDK and undoes what one SDK start leaves behind. */
internal object SdkTestSupport {
    fun startBackend(configuration: String = "src/test/resources/pushbackend/apps.json"): PushBackend {
        val app = RuntimeEnvironment.getApplication()
        runStartupProvider(app)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The app starts the SDK with the shipped key as it is made (or an earlier test did): the test starts its own.
        forgetSdk()
        val backend = PushBackend(File(configuration)).start()
        // Cleared again in tearDown, so no later test reaches a stopped backend's address.
        System.setProperty(BackendLocation.PROPERTY, backend.baseUrl())
        // Applies to every new HttpsURLConnection in the JVM, so they accept this backend's
        // certificate; each startBackend sets it afresh.
        HttpsURLConnection.setDefaultSSLSocketFactory(backend.clientSocketFactory())
        return backend
    }

    private var startupProviderRun = false

    /**
     * What the process start does and Robolectric does not: the manifest's startup provider
     * (WorkManager, ProcessLifecycleOwner). Later tests have a new Application, to which the
     * process lifecycle owner is attached again.
     */
    private fun runStartupProvider(app: Application) {
        if (!startupProviderRun) {
            val info = app.packageManager.getProviderInfo(
                ComponentName(app, InitializationProvider::class.java),
                PackageManager.GET_META_DATA,
            )
            InitializationProvider().attachInfo(app, info)
            startupProviderRun = true
        } else {
            ProcessLifecycleInitializer().create(app)
        }
    }

    /**
     * Runs the main looper, its clock keeping pace, until [condition] holds; the SDK's network work
     * runs on other threads and posts its results to the main looper.
     */
    fun awaitOnMain(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            // Moves the paused looper clock 20 ms and runs what falls due, so SDK delays pass at
            // about real-time pace.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            // The deadline is wall-clock time: with the defaults, about 10 000 / 20 = 500 rounds
            // at most.
            check(System.currentTimeMillis() < end) { "Condition not met in $timeoutMillis ms" }
            Thread.sleep(20)
        }
    }

    /** Stops the SDK's java.util.Timer threads and forgets the instance. */
    fun tearDown(backend: PushBackend) {
        // Lets the process lifecycle owner's delayed stop run, so the next test's activity starts the app again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        PushSDK.instance?.handleApplicationDidEnterBackground()
        forgetSdk()
        System.clearProperty(BackendLocation.PROPERTY)
        backend.stop()
    }

    /** Stops the SDK's timers and unhooks it from the app's lifecycle, so that a new one is the only SDK. */
    private fun forgetSdk() {
        // Lets a started SDK's posted set-up (its foreground observer) run, so it is undone below.
        shadowOf(Looper.getMainLooper()).idle()
        // Private fields are read by name: renaming scheduler or idleTimer makes this throw
        // NoSuchFieldException.
        PushSDK.instance?.let { sdk ->
            val scheduler = EventTracker::class.java.getDeclaredField("scheduler").apply { isAccessible = true }
            (scheduler.get(sdk.eventManager) as RepeatingTask).stop()
            val idleTimer = PushSDK::class.java.getDeclaredField("idleTimer").apply { isAccessible = true }
            (idleTimer.get(sdk) as RepeatingTask?)?.stop()
        }
        ActivityLifecycleHandler.instance?.let { handler ->
            val app = RuntimeEnvironment.getApplication()
            // The handler is registered for both kinds of callback; leaving either would send the
            // next test's events to a forgotten SDK.
            app.unregisterActivityLifecycleCallbacks(handler)
            app.unregisterComponentCallbacks(handler)
        }
        val lifecycle = ProcessLifecycleOwner.get().lifecycle
        // observerMap is a private field of LifecycleRegistry; the keys are copied into a list
        // first, so removeObserver does not edit the map while it is iterated.
        val observers = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        (observers.get(lifecycle) as Iterable<Map.Entry<LifecycleObserver, Any>>).map { it.key }
            .filterIsInstance<PNForegroundLifecycleListener>().forEach { lifecycle.removeObserver(it) }
        PushSDK.instance = null
        ActivityLifecycleHandler.instance = null
        // The debouncer is static and would otherwise keep earlier SDKs' subscribers across tests.
        NetworkMonitor.debouncer.subscribers.clear()
    }
}
