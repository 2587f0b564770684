/*
 * Tests MBackgroundService's own output with one or more launched hosts. It covers tone alerts
 * under the ALERTS, INTENSITY and ACCELERATION_NEW settings, the periodic writing of readings to
 * the measurement file, and the two ways the service stops itself: the notification's close action
 * and removal of the task. Before each test the tone resource gets media info so a MediaPlayer can
 * be created, every created player is kept, and a data listener collects watch messages. After
 * each test every host is closed and the listener removed. rows reads saved records straight from
 * the database, so a stop can be checked against what the service showed.
 */
package com.quanoria.android.apps.vibration.meter

import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.google.android.gms.wearable.DataApi
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MeasuringServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every host a test launched, so close can close each one even when a test launched
     * several.
     */
    private val hosts = mutableListOf<AppHost>()
    /**
     * players.last() is the most recently created player, the tone of the latest host.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()
    private val watch = mutableListOf<String>()
    /**
     * Keeps the message string of each data item and skips items that have none.
     */
    private val watchListener = DataApi.DataListener { events ->
        events.forEach { DataMapItem.fromDataItem(it.dataItem).dataMap.getString("message")?.let(watch::add) }
    }

    @Before
    fun registerToneAndWatch() {
        // The host's part for the tone: Robolectric's MediaPlayer.create(context, R.raw.sound) sets
        // the data source "android.resource://<package>/<id>", which needs its media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.sound}"),
            ShadowMediaPlayer.MediaInfo(60000, 0))
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        Wearable.DataApi.addListener(null, watchListener)
    }

    @After
    fun close() {
        hosts.forEach { it.close() }
        Wearable.DataApi.removeListener(null, watchListener)
    }

    /** Launches the app as AppHost does, with [settings] stored first. */
    private fun launch(settings: SharedPreferences.Editor.() -> Unit = {}): AppHost {
        // Committed before the host exists, so the launch reads these settings.
        PreferenceManager.getDefaultSharedPreferences(app).edit().apply(settings).commit()
        return AppHost().also { hosts += it; it.launch() }
    }

    /** One second of a machine shaking the phone along x by ±[amplitude] m/s2. */
    private fun vibrate(host: AppHost, amplitude: Float) =
        repeat(50) { host.sample(if (it % 2 == 0) amplitude else -amplitude, 0f, 0f) }

    /** Whether the tone is playing after a second at [quiet], then after a second at [loud]. */
    private fun alerts(quiet: Float, loud: Float, settings: SharedPreferences.Editor.() -> Unit): List<Boolean> {
        val host = launch(settings)
        // The player state is read after each second; the host closes afterwards, so the next call
        // starts from a fresh launch.
        return listOf(quiet, loud).map { vibrate(host, it); players.last().state == ShadowMediaPlayer.State.STARTED }
            .also { host.close() }
    }

    /**
     * Reads the same four columns in the same order as record, so saved lists compare directly.
     */
    private fun rows(): List<List<String>> =
        DatabaseHelper(app).db.rawQuery("SELECT TIME, AVERAGE, MAX, FILE_NAME FROM VIBRATION", null).use { c ->
            generateSequence { if (c.moveToNext()) (0..3).map(c::getString) else null }.toList()
        }

    /** The texts the service shows, as a stop must save them. */
    private fun record(service: MBackgroundService) =
        listOf(service.timeText!!, service.averageText!!, service.maxText!!, service.currentFileName!!)

    /**
     * A stop must leave exactly the given rows, a finishing activity, a stop message as the last
     * watch message, and a service that stopped itself and is no longer running.
     */
    private fun assertStoppedAndSaved(host: AppHost, vararg saved: List<String>) {
        assertEquals(saved.toList(), rows())
        assertTrue(host.main.get().isFinishing)
        assertEquals("/mobile-wear-stop-app", watch.last())
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf)
        assertFalse(MBackgroundService.isServiceRunning())
    }

    @Test
    fun soundAlertsPlayAboveTheChosenIntensityOrAcceleration() {
        // The smoothed magnitude is about 0.3 times the amplitude.
        assertEquals(listOf(false, true), alerts(.3f, 1f) { putString("ALERTS", "1"); putString("INTENSITY", "1") })
        // With INTENSITY 3, amplitude 10 gives about 3.0 and 15 about 4.5, and only the louder one
        // must sound.
        assertEquals(listOf(false, true), alerts(10f, 15f) { putString("ALERTS", "1"); putString("INTENSITY", "3") })
        assertEquals(listOf(false, true), alerts(1f, 2f) { putString("ALERTS", "2"); putInt("ACCELERATION_NEW", 500) })
        // ALERTS 0 stays silent even at amplitude 60.
        assertEquals(listOf(false, false), alerts(15f, 60f) { putString("ALERTS", "0") })
    }

    @Test
    fun accelerationThresholdZeroCountsAsOne() {
        // 0.0015 gives about 0.0005 m/s2, which a threshold of 0 would sound for; 0.01 gives 0.003.
        assertEquals(listOf(false, true), alerts(.0015f, .01f) { putString("ALERTS", "2"); putInt("ACCELERATION_NEW", 0) })
    }

    @Test
    fun everyTwentySixTicksTheReadingsAreAppendedToTheMeasurementFile() {
        val host = launch()
        val service = host.service.get()
        fun lines() = app.openFileInput(service.currentFileName).bufferedReader().use { it.readLines() }
        val stamp = "#\\d{4}\\.\\d{1,2}\\.\\d{1,2} \\d{1,2}:\\d{1,2}#\\d{2}:\\d{2}:\\d{2}\\.\\d{3}"
        host.sample(2.5f, 0f, 0f, 2400) // the first tick ran at the start, 24 more here
        // Nothing is written before the 26th tick.
        assertEquals(emptyList<String>(), lines())
        // The extra 100 ms reaches the 26th tick, and 26 lines appear at once.
        host.idle(100)
        var lines = lines()
        assertEquals(26, lines.size)
        // The start tick's line is all zeros; each line holds x, y and z to six places, then the
        // date and a duration, joined by #.
        assertTrue(lines[0], lines[0].matches(Regex("0.000000#0.000000#0.000000$stamp")))
        // A steady input gives the same reading line for each of the 25 later ticks.
        assertTrue(lines.drop(1).joinToString("\n"), lines.drop(1).all { it.matches(Regex("1.000000#0.000000#0.000000$stamp")) })

        // 2600 ms more gives 26 further ticks and a second batch of 26 lines.
        host.sample(0f, -5f, 0f, 2600)
        lines = lines()
        assertEquals(52, lines.size)
        assertTrue(lines[26], lines.drop(26).all { it.matches(Regex("0.300000#-2.000000#0.000000$stamp")) })
    }

    @Test
    fun notificationCloseActionSavesTheRecordFinishesTheScreenTellsTheWatchAndStops() {
        val host = launch()
        val service = host.service.get()
        vibrate(host, 2f)
        val saved = record(service)
        // Amplitude 2 gives a max of 0.60, in line with the 0.3 factor.
        assertEquals("0.60", saved[2])
        val close = shadowOf(service).lastForegroundNotification.actions.single()
        assertEquals(app.getString(R.string.close), close.title.toString())
        // send fires the close broadcast, and idle lets the app handle it.
        close.actionIntent.send()
        host.idle(0)
        assertStoppedAndSaved(host, saved)
        // Android then destroys the stopped service; the record stays saved once.
        host.service.destroy()
        assertEquals(listOf(saved), rows())
    }

    @Test
    fun removingTheTaskStopsTheServiceUnlessInBackgroundButAlwaysWhenPaused() {
        val host = launch { putBoolean("BACKGROUND", true) }
        val service = host.service.get()
        val task = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        vibrate(host, 1f)
        host.main.pause().stop()
        // With BACKGROUND on and not paused, removing the task keeps the service measuring and
        // saves nothing.
        service.onTaskRemoved(Intent(task))
        val time = service.timeText
        host.idle(1000)
        assertTrue(MBackgroundService.isServiceRunning())
        assertNotEquals(time, service.timeText)
        assertEquals(emptyList<List<String>>(), rows())

        host.main.restart().resume()
        // The pause button puts the service into its paused state before the screen is left.
        host.main.get().findViewById<android.view.View>(R.id.pause).performClick()
        host.main.pause().stop()
        val paused = record(service)
        // While paused, the same removal stops the service and saves the record, even with
        // BACKGROUND on.
        service.onTaskRemoved(Intent(task))
        host.idle(0)
        assertStoppedAndSaved(host, paused)
        // The first host is closed before the second launches, so only one service is running.
        host.close()

        val other = launch { putBoolean("BACKGROUND", false) }
        vibrate(other, 1f)
        other.main.pause().stop()
        val left = record(other.service.get())
        other.service.get().onTaskRemoved(Intent(task))
        other.idle(0)
        // The first test's record is still in the table, so both records are expected, in order.
        assertStoppedAndSaved(other, paused, left)
    }
}
