/*
 * Drives the app under Robolectric the way the system would. The constructor prepares mounted
 * external storage, an empty FileProvider cache, an accelerometer, and unbinds that do not
 * disconnect. launch then creates MBackgroundService, registers its binder for bindService, runs
 * the launcher activity's lifecycle and replays the service starts the activity asked for. Tests
 * then push readings with sample and move the main looper's clock with idle, which runs the app's
 * timers. close must follow each test; main is set only by launch, so close checks it first.
 */
package com.quanoria.android.apps.vibration.meter

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Environment
import android.os.Looper
import android.support.v4.content.FileProvider
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/**
 * Does the host's part that Robolectric leaves out: opens the manifest's launcher activity, creates
 * MBackgroundService for the app's startService and bindService, and feeds accelerometer events.
 */
class AppHost {
    val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Every event sent by sample carries this same sensor, so only listeners registered for the
     * accelerometer receive it.
     */
    private val accelerometer: Sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
    /**
     * Built once per host, so launch, close and tests reading service.get() all work on the same
     * service instance.
     */
    val service: ServiceController<MBackgroundService> = Robolectric.buildService(MBackgroundService::class.java)
    lateinit var main: ActivityController<MainActivity>

    init {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // Each run is a new process on Android, but Robolectric keeps the FileProvider's cached
        // roots, which name an earlier test's storage folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
        shadowOf(sensorManager).addSensor(accelerometer)
        // Android calls onServiceDisconnected only when the service's process dies, not on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
    }

    /**
     * Starts the app as the launcher does: create, start and resume run in one go, as in one
     * message of Android's main thread; then the service the app started and bound is created and
     * its connection delivered.
     */
    fun launch(): MainActivity {
        // The service is created before the activity runs, so the binder handed to bindService
        // comes from a live instance.
        service.create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MBackgroundService::class.java), service.get().onBind(Intent()))
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<MainActivity>
        main = Robolectric.buildActivity(launcher, launch)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Counts connections before launch, so only the binds made during this launch are
        // subtracted from the start count.
        val binds = shadowOf(app).boundServiceConnections.size
        // The instrumentation calls follow each other with no looper idling between them, so
        // nothing posted in onCreate runs before onResume.
        instrumentation.callActivityOnCreate(main.get(), null)
        instrumentation.callActivityOnStart(main.get())
        instrumentation.callActivityOnPostCreate(main.get(), null)
        instrumentation.callActivityOnResume(main.get())
        startRequestedServices(shadowOf(app).boundServiceConnections.size - binds)
        // visible attaches the window so views get laid out, and idle(0) then runs what the launch
        // posted.
        main.visible()
        idle(0)
        return main.get()
    }

    /**
     * Runs onStartCommand for each startService of MBackgroundService the app made; Robolectric
     * lists each of the [binds] new bindService calls there too, and those start nothing.
     */
    fun startRequestedServices(binds: Int = 0) {
        // Drains the queue until nextStartedService returns null; intents for other components are
        // consumed but not counted.
        val starts = generateSequence { shadowOf(app).nextStartedService }
            .count { it.component?.className == MBackgroundService::class.java.name }
        // For example, one startService plus one bindService during launch lists two intents, so 2
        // - 1 = 1 onStartCommand runs.
        repeat(starts - binds) { service.startCommand(0, 1) }
    }

    /** One accelerometer event, then the clock runs for [millis]. */
    fun sample(x: Float, y: Float, z: Float, millis: Long = 20) {
        val event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(floatArrayOf(x, y, z)).setTimestamp(System.nanoTime()).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)
        idle(millis)
    }

    fun idle(millis: Long) {
        // idleFor moves the main looper's clock forward and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Ends the activity and the service so nothing of this run reaches the next one. */
    fun close() {
        // Skipped when launch never ran or the test already destroyed the activity, since
        // destroying it twice would fail.
        if (::main.isInitialized && !main.get().isDestroyed) main.pause().stop().destroy()
        // Skipped when the app reports the service as not running, as after a test that already
        // destroyed it.
        if (MBackgroundService.isServiceRunning()) service.destroy()
    }
}
