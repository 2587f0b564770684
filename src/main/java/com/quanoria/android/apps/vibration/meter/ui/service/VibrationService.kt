/*
 * Runs as a background service that turns vibration readings and recording-state changes into
 * beeps, auto-saved measurements, watch updates, notification updates and file cleanup. It
 * registers itself as a listener with the vibration and wear managers in onCreate and removes
 * those links in onDestroy. Readings arrive in onReadingReceived, which reads and changes fields
 * of the beep player and auto-save manager directly through casts to their implementation classes.
 * State changes and user actions run their work in lifecycleScope. A pending auto-save is saved on
 * its own scope at teardown.
 */
package com.quanoria.android.apps.vibration.meter.ui.service

import android.content.Intent
import android.media.MediaPlayer
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.lifecycle.manager.lib.android.ActivityLifecycleTracker
import com.quanoria.android.apps.lifecycle.manager.lib.android.LifecycleManager
import com.quanoria.android.apps.vibration.meter.R
import f8.BeepPlayer
import f8.BeepPlayerImpl
import g6.MessageDialog
import h8.ServiceActionHandler
import h8.VibrationServiceHelper
import i8.FileManager
import i8.LocalStorage
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import l8.logError
import m8.VibrationAutoSaveManager
import m8.VibrationAutoSaveManagerImpl
import m8.VibrationManager
import o8.WearManager
import s7.AverageReadingManager
import t7.DataManager
import u7.Measurement
import v7.toVibrationMeasurement
import x8.BaseService

class VibrationService : BaseService(), VibrationManager.Listener, ServiceActionHandler.Listener,
    WearManager.Listener {

    @Inject
    lateinit var localStorage: LocalStorage

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var vibrationManager: VibrationManager

    @Inject
    lateinit var beepPlayer: BeepPlayer

    @Inject
    lateinit var lifecycleManager: LifecycleManager

    @Inject
    lateinit var vibrationAutoSaveManager: VibrationAutoSaveManager

    @Inject
    lateinit var wearManager: WearManager

    @Inject
    lateinit var fileManager: FileManager

    @Inject
    lateinit var vibrationServiceHelper: VibrationServiceHelper

    @Inject
    lateinit var averageReadingManager: AverageReadingManager

    /**
     * Collects every file name still in use: those of stored records, the live recording and the
     * in-progress auto-save. Every other file is deleted, so a file that is still being written is
     * kept.
     */
    private suspend fun removeUnusedFiles() {
        val usedIds = buildSet {
            addAll(dataManager.getAll().mapNotNull { it.fileName })
            vibrationManager.state.measurement()?.fileName?.let { id -> add(id) }
            (vibrationAutoSaveManager as VibrationAutoSaveManagerImpl).currentMeasurement?.fileName?.let { id -> add(id) }
        }
        fileManager.deleteFiles(
            keepIds = usedIds,
        )
    }

    /**
     * Stops when recording and starts in any other state. A failed start is only logged, and the
     * state stays unchanged.
     */
    override fun toggleState() {
        lifecycleScope.launch {
            when (vibrationManager.state) {
                is VibrationManager.State.Recording -> {
                    vibrationManager.stop()
                }

                else -> {
                    val result = vibrationManager.start()
                    if (result.not()) {
                        getString(
                            R.string.failedToInitializeMeasurements
                        ).also {
                            logError(
                                message = it,
                                throwable = Error(
                                    "Failed to save measurements"
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * A null measurement is logged and nothing is inserted. Otherwise the record is stored before
     * any message is shown.
     */
    override fun saveMeasurements() {
        lifecycleScope.launch {
            val measurements = vibrationManager.takeMeasurement()
            if (measurements == null) {
                getString(R.string.unknownError).also {
                    logError(
                        message = it,
                        throwable = Error(
                            "Failed to save measurements"
                        )
                    )
                }
                return@launch
            }
            dataManager.insert(measurements.toVibrationMeasurement())

            val message = getString(R.string.measurementSaved)
            // requireNotNull throws if the tracker has no instance.
            val activity = requireNotNull(ActivityLifecycleTracker.instance).currentActivity()
            // A dialog is shown only on an activity that is at least STARTED, so the user can see
            // it; otherwise a toast is shown instead.
            if (activity != null && activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                MessageDialog.show(
                    activity,
                    "SuccessMessage",
                    activity.getString(R.string.success),
                    message
                )
            } else {
                Toast.makeText(this@VibrationService, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Idle clears the running average and the auto-save state. A measurement is sent to the watch
     * only if the state carries one. File cleanup runs after every change.
     */
    override fun onStateChanged(state: VibrationManager.State) {
        lifecycleScope.launch {
            if (state == VibrationManager.State.Idle) {
                averageReadingManager.reset()
                vibrationAutoSaveManager.reset()
            }
            vibrationServiceHelper.updateNotification(state)
            state.measurement()?.let {
                wearManager.sendMeasurement(it)
            }
            wearManager.sendState(state)
            removeUnusedFiles()
        }
    }

    /**
     * Finishes the whole task of each tracked activity before stopping the service.
     */
    override fun finishAllActivities() {
        lifecycleManager.getActivities().forEach {
            it.finishAffinity()
        }
        vibrationServiceHelper.stopService()
    }

    override fun onReadingReceived(reading: Measurement) {
        val beepThreshold = localStorage.getBeepThreshold()
        // Beeps only when a threshold is set and the magnitude is strictly above it.
        if (beepThreshold != null && reading.latestReading().acceleration.magnitude() > beepThreshold.toDouble()) {
            val player = beepPlayer as BeepPlayerImpl
            // Rate limit: no new beep until MIN_INTERVAL has passed since the last one started.
            if (Clock.System.now() - player.lastPlayedAt >= BeepPlayerImpl.MIN_INTERVAL) {
                // Failures from creating or starting the player are swallowed, and the Boolean
                // result is discarded.
                runCatching {
                    // The MediaPlayer is created once and cached on the beep player for later
                    // readings.
                    val mediaPlayer = player.mediaPlayer
                        ?: MediaPlayer.create(player.context, R.raw.sound).also {
                            it.setOnErrorListener(player)
                            player.mediaPlayer = it
                        }
                    // lastPlayedAt is updated only when start is actually called, not when the
                    // sound is already playing.
                    if (mediaPlayer.isPlaying) {
                        false
                    } else {
                        mediaPlayer.start()
                        player.lastPlayedAt = Clock.System.now()
                        mediaPlayer.isPlaying
                    }
                }
            }
        }

        val autoSave = vibrationAutoSaveManager as VibrationAutoSaveManagerImpl
        // While a start or save is running inside runBusy, readings are not fed to auto-save.
        if (autoSave.isBusy.not()) {
            val autoSaveThreshold = autoSave.localStorage.getAutoSaveThreshold()
            // A null threshold turns auto-save off, and any half-built measurement is dropped.
            if (autoSaveThreshold == null) {
                if (autoSave.currentMeasurement != null) {
                    autoSave.reset()
                }
            } else {
                // When an offset is set, it is subtracted from the reading's time before the
                // reading is stored.
                val itemReading = reading.latestReading().let {
                    val timeOffset = autoSave.timeOffset
                    if (timeOffset == null) it
                    else it.copy(
                        time = it.time - timeOffset
                    )
                }
                val isAboveThreshold = itemReading.acceleration.magnitude() > autoSaveThreshold
                val current = autoSave.currentMeasurement
                val shouldSave = if (isAboveThreshold) {
                    if (current == null) {
                        // The first reading above the threshold only launches start with the full
                        // reading, so nothing is saved on this reading.
                        autoSave.scope.launch { autoSave.runBusy { autoSave.start(reading) } }
                        false
                    } else {
                        autoSave.readingBuffer.add(itemReading)
                        current.addReading(itemReading, Int.MAX_VALUE)
                        val readings = current.readings
                        // Keep recording for at least half a buffer after the last reading above the threshold
                        val extra = autoSave.bufferSize() / 2 - (autoSave.stopIndex - readings.size)
                        autoSave.stopIndex = max(0, extra) + autoSave.stopIndex
                        readings.size > autoSave.stopIndex
                    }
                } else if (current != null) {
                    autoSave.readingBuffer.add(itemReading)
                    current.addReading(itemReading, Int.MAX_VALUE)
                    current.readings.size > autoSave.stopIndex
                } else {
                    false
                }
                if (shouldSave) {
                    // The save uses the measurement that is current at this moment and runs inside
                    // runBusy on the auto-save scope.
                    autoSave.currentMeasurement?.let { measurement ->
                        autoSave.scope.launch { autoSave.runBusy { autoSave.save(measurement) } }
                    }
                }
            }
        }

        // Runs for every reading, whatever the beep and auto-save branches did.
        wearManager.sendMeasurement(reading)
        averageReadingManager.add(
            reading.latestReading()
        )
    }

    override fun onCreate() {
        Log.d("halo_vibration", arrayOf("onCreate").joinToString(", "))
        super.onCreate()

        // Readings and state changes reach this service only after this call; onDestroy removes
        // it.
        vibrationManager.addListener(this)
        wearManager.setListener(this)
    }

    override fun onDestroy() {
        Log.d("halo_vibration", arrayOf("onDestroy").joinToString(", "))
        // The wear listener is cleared first, so no wear command reaches the service during
        // teardown.
        wearManager.setListener(null)

        vibrationManager.release()
        val autoSave = vibrationAutoSaveManager as VibrationAutoSaveManagerImpl
        // The save runs on the auto-save scope, because lifecycleScope is cancelled when the
        // service is destroyed.
        autoSave.currentMeasurement?.let { measurement ->
            autoSave.scope.launch { autoSave.runBusy { autoSave.save(measurement) } }
        }

        vibrationServiceHelper.onDestroy()
        vibrationManager.removeListener(this)
        val player = beepPlayer as BeepPlayerImpl
        // The player is released and cleared, so a later beep creates a new one.
        player.mediaPlayer?.release()
        player.mediaPlayer = null
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // The helper decides the restart mode from the intent and the current state. The service
        // is passed both as the context and as the action listener.
        return vibrationServiceHelper.handleStartCommand(this, intent, this, vibrationManager.state)
    }
}
