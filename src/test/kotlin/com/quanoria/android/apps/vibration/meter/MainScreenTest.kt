/*
 * Exercises the main measuring screen against a live MBackgroundService. It covers the
 * notification, the speed, max, average and time texts and the highlighted level row that samples
 * produce, pausing, resetting into history, zoom and axis toggles, screenshot sharing, menu links,
 * leaving the screen, and the day/night setting. The activity and service are read through
 * getters, because a day/night change recreates the activity and host.main.get() then returns the
 * new one. prefs commits before launch so onCreate reads the values, and close resets
 * AppCompatDelegate's static night mode so it cannot carry into later tests.
 */
package com.quanoria.android.apps.vibration.meter

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.UiModeManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.SensorManager
import android.net.Uri
import android.os.Environment
import android.preference.ListPreference
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val host = AppHost()
    /**
     * A getter and not a stored value, so after a recreate it returns the current activity.
     */
    private val main get() = host.main.get()
    private val service get() = host.service.get()
    private val sensors get() = host.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    @After
    fun close() {
        host.close()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
    private fun click(id: Int) { main.findViewById<View>(id).performClick(); host.idle(0) }
    /**
     * The resource id the drawable was loaded from, so icons can be compared with R.drawable ids.
     */
    private fun icon(id: Int) = shadowOf(main.findViewById<ImageView>(id).drawable).createdFromResId
    private fun chart() = main.findViewById<LineChart>(R.id.chart)
    /**
     * The level rows whose text has the highlight colour; an empty list means no row is
     * highlighted.
     */
    private fun highlighted() = listOf(R.id.bottom2, R.id.bottom3, R.id.bottom4, R.id.bottom5, R.id.bottom6,
        R.id.bottom7).filter { main.findViewById<TextView>(it).currentTextColor ==
            ContextCompat.getColor(main, R.color.highLightedTextColor) }
    /**
     * Booleans are stored as booleans and everything else as its string; commit writes at once, so
     * the next launch sees the values.
     */
    private fun prefs(vararg kv: Pair<String, Any>) = PreferenceManager.getDefaultSharedPreferences(host.app).edit()
        .apply { kv.forEach { (k, v) -> if (v is Boolean) putBoolean(k, v) else putString(k, v.toString()) } }.commit()
    private fun chosen(chooser: Intent): Intent {
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun startPostsMeasuringNotificationWithCloseAndPrefilledFlatLines() {
        host.launch()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Measuring vibrations", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // single() fails unless the notification has exactly one action.
        val close = notification.actions.single()
        val broadcast = shadowOf(close.actionIntent)
        // The close action must be a broadcast with the action name shown in the assertion.
        assertEquals(listOf("Close", true, "myMapWebserver"),
            listOf(close.title.toString(), broadcast.isBroadcast, broadcast.savedIntent.action))
        val sets = chart().data.dataSets
        // Before any sample, each of the three lines holds 100 points, all at zero.
        assertEquals(listOf(100, 100, 100), sets.map { it.entryCount })
        assertTrue(sets.all { set -> set.values.all { it.y == 0f } })
    }

    /** Events (x, y, z, ms after it) after launch -> speed, max, average, time, highlighted row. */
    private fun measure(vararg events: FloatArray): List<Any> {
        host.launch()
        // The fourth value of each event is how long the clock runs after it, in ms.
        events.forEach { host.sample(it[0], it[1], it[2], it[3].toLong()) }
        // Each line must stay at 100 points however many ticks have run.
        assertEquals(listOf(100, 100, 100), chart().data.dataSets.map { it.entryCount })
        return listOf(text(R.id.speed), text(R.id.max), text(R.id.average), text(R.id.time), highlighted())
    }

    // z=10 gives line 4, magnitude 2 (ticks 100..500 ms); z=0 then 1.2 and 1.6. The screen polls just
    // before each tick: at 1100 ms it shows ticks 0..1000, average (0 + 5 * 2 + 5 * 1.6) / 11.
    @Test
    fun measureShakeThenCalmerShowsLatestMaxAverageAndLevel() {
        assertEquals(listOf("= 1.60 m/s2", "2.00", "1.64", "00:00:01", listOf(R.id.bottom5)),
            measure(floatArrayOf(0f, 0f, 10f, 550f), floatArrayOf(0f, 0f, 0f, 550f)))
        // Rounding to 0.1 keeps small float differences in the smoothed values from failing the
        // equality.
        val z = chart().data.dataSets[2].values.takeLast(12).map { Math.round(it.y * 10) / 10f }
        assertEquals(listOf(0f) + List(5) { 4f } + List(6) { 1.2f }, z)
    }

    // z=1 gives magnitude 0.2; at 1000 ms the launch tick and nine of 0.2 are shown.
    @Test
    fun measureSmallSteadyVibrationShowsLowerLevel() {
        // The average traces as (0 + 9 × 0.2) / 10 = 0.18.
        assertEquals(listOf("= 0.20 m/s2", "0.20", "0.18", "00:00:01", listOf(R.id.bottom4)),
            measure(floatArrayOf(0f, 0f, 1f, 1000f)))
    }

    @Test
    fun pauseButtonStopsSensorAndTimersAndResumes() {
        host.launch()
        host.sample(0f, 0f, 5f, 1000)
        click(R.id.pause)
        // Paused means the play icon is shown and the service no longer has a sensor listener.
        assertTrue(icon(R.id.pause) == R.drawable.play_72 && !shadowOf(sensors).hasListener(service))
        val shown = listOf(text(R.id.time), text(R.id.average))
        // Two seconds while paused must change neither the time nor the average.
        host.idle(2000)
        assertEquals(shown, listOf(text(R.id.time), text(R.id.average)))
        click(R.id.pause)
        assertTrue(icon(R.id.pause) == R.drawable.pause_72 && shadowOf(sensors).hasListener(service))
        host.sample(0f, 0f, 0f, 2000)
        // 1 s before the pause plus 2 s after it gives 00:00:03, so paused time is not counted.
        assertEquals("00:00:03", text(R.id.time))
    }

    @Test
    fun resetSavesHistoryRowZeroesValuesAndBeginsNewFile() {
        host.launch()
        host.sample(0f, 0f, 10f, 1500)
        val shown = listOf(text(R.id.time), text(R.id.average), text(R.id.max))
        // z = 10 gives magnitude 2, as in the shake test.
        assertEquals("2.00", shown[2])
        // The file name is taken before the reset, since the reset starts a new file.
        val oldFile = service.currentFileName
        click(R.id.refresh)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle(0)
        DatabaseHelper(host.app).db.rawQuery("SELECT * FROM VIBRATION", null).use {
            assertTrue(it.count == 1 && it.moveToFirst())
            // Columns 1 to 4 are the time, average and max shown before the reset and the data
            // file that was current then.
            assertEquals(shown + oldFile, (1..4).map { i -> it.getString(i) })
        }
        assertEquals(listOf("00:00:00", "0.00", "0.00", listOf<Int>()),
            listOf(text(R.id.time), text(R.id.average), text(R.id.max), highlighted()))
        assertNotEquals(oldFile, service.currentFileName)
        // The new data file exists right after the reset.
        assertTrue(File(main.filesDir, service.currentFileName!!).exists())
    }

    @Test
    fun zoomSwitchesAxisAndIconAndAxisButtonsHideAndShowTheirLine() {
        host.launch()
        // The first click zooms to ±5 and shows zoom_out; the second goes back to ±12 and shows
        // zoom_in.
        for ((limit, iconId) in listOf(5f to R.drawable.zoom_out, 12f to R.drawable.zoom_in)) {
            click(R.id.zoom)
            val axis = chart().axisRight
            assertEquals(listOf(limit, -limit), listOf(axis.axisMaximum, axis.axisMinimum))
            assertEquals(listOf(limit, -limit), axis.limitLines.map { it.limit })
            assertEquals(iconId, icon(R.id.zoom))
        }
        listOf(listOf(R.id.buttonX, R.id.textButtonX, R.drawable.button_bg_x_hide, R.drawable.button_bg_x, R.color.colorX),
            listOf(R.id.buttonY, R.id.textButtonY, R.drawable.button_bg_y_hide, R.drawable.button_bg_y, R.color.colorY),
            listOf(R.id.buttonZ, R.id.textButtonZ, R.drawable.button_bg_z_hide, R.drawable.button_bg_z, R.color.colorZ))
            .forEachIndexed { i, (button, label, hidden, shown, colour) ->
                for ((visible, bg, textColour) in listOf(Triple(false, hidden, colour), Triple(true, shown, R.color.backgroundColor))) {
                    click(button)
                    assertEquals(listOf(visible, bg, ContextCompat.getColor(main, textColour)), listOf(chart().data.dataSets[i].isVisible,
                        shadowOf(main.findViewById<View>(button).background).createdFromResId, main.findViewById<TextView>(label).currentTextColor))
                }
            }
    }

    @Test
    fun screenButtonAsksForStorageThenSharesJpegThroughFileProvider() {
        host.launch()
        // With the permission denied, the screen button only requests it.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(R.id.screen)
        val request = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The grant is delivered under the activity's own request code, and this is what leads to
        // the share.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        val send = chosen(shadowOf(main).nextStartedActivity)
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("content://${main.packageName}.special.GenericFileProvider/external_files/sensor_tmp.jpg",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // "external_files" is the external storage root in res/xml/provider_paths.xml.
        val jpeg = File(Environment.getExternalStorageDirectory(), "sensor_tmp.jpg").readBytes()
        assertEquals(listOf(0xFF, 0xD8), jpeg.take(2).map { it.toInt() and 0xFF })
    }

    @Test
    fun menuOpensStoreLinksAndSharesRecommendation() {
        host.launch()
        shadowOf(main).clickMenuItem(R.id.more)
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer",
            shadowOf(main).nextStartedActivity.dataString)
        shadowOf(main).clickMenuItem(R.id.rate)
        val rate = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "market://details?id=com.quanoria.android.apps.vibration.meter",
            rate.action to rate.dataString)
        shadowOf(main).clickMenuItem(R.id.shareApp)
        val send = chosen(shadowOf(main).nextStartedActivity)
        assertEquals("I recommend Vibration Meter for measuring vibrations.\n" +
            "https://play.google.com/store/apps/details?id=com.quanoria.android.apps.vibration.meter",
            send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun leavingPausesUnlessBackgroundAndScreenSettingKeepsScreenOn() {
        prefs("SCREEN" to true)
        host.launch()
        // SCREEN set to true before launch keeps the screen on.
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        host.main.pause().stop()
        // Without BACKGROUND, stopping the activity marks the service as stopped and removes its
        // sensor listener.
        assertTrue(service.stop && !shadowOf(sensors).hasListener(service))
        host.main.restart().resume()
        assertTrue(!service.stop && shadowOf(sensors).hasListener(service))

        prefs("BACKGROUND" to true, "SCREEN" to false)
        host.main.pause().stop()
        // With BACKGROUND on, leaving the screen keeps the service measuring.
        assertFalse(service.stop)
        host.main.restart().resume()
        assertFalse(service.stop)
        // Once SCREEN is false and the screen resumes, the keep-on flag is gone.
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // A destroyed screen stops polling the service, which goes on measuring.
        host.main.pause().stop().destroy()
        val time = text(R.id.time)
        host.idle(2000)
        assertEquals(time, text(R.id.time))
        // The service's time moved on while the destroyed screen's text did not.
        assertNotEquals(time, service.timeText)
    }

    private fun isNight(activity: Activity) =
        activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /** Settings from the menu, DAY_NIGHT chosen there, back to the main screen. */
    private fun chooseInSettings(dayNight: String) {
        shadowOf(main).clickMenuItem(R.id.settings)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity)
        // The main activity is stopped while settings is in front, as it would be on a device.
        host.main.pause().stop()
        @Suppress("DEPRECATION")
        (settings.setup().get().findPreference("DAY_NIGHT") as ListPreference).value = dayNight
        settings.pause().stop().destroy()
        host.main.restart().resume()
        host.idle(0)
    }

    @Test
    fun dayNightAppliedAtStartAndOnReturnFromSettingsRecreatingOnlyOnChange() {
        val modes = host.app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        prefs("DAY_NIGHT" to "2")
        // DAY_NIGHT 2 must leave both the system UI mode and AppCompat on day.
        val day = host.launch()
        assertEquals(UiModeManager.MODE_NIGHT_NO to AppCompatDelegate.MODE_NIGHT_NO,
            modes.nightMode to AppCompatDelegate.getDefaultNightMode())
        chooseInSettings("2")
        // Coming back with an unchanged choice keeps the same activity instance.
        assertSame(day, main)

        chooseInSettings("1")
        val night = main
        // A changed choice recreates the activity, so the getter now returns a new instance.
        assertNotSame(day, night)
        assertEquals(UiModeManager.MODE_NIGHT_YES, modes.nightMode)
        assertTrue(isNight(night))

        chooseInSettings("2")
        assertNotSame(night, main)
        assertEquals(UiModeManager.MODE_NIGHT_NO to AppCompatDelegate.MODE_NIGHT_NO,
            modes.nightMode to AppCompatDelegate.getDefaultNightMode())
        // After switching back to day, the service is still measuring.
        assertFalse(isNight(main) || service.stop)
    }
}
