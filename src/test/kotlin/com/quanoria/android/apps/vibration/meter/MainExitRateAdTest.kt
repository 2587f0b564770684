/*
 * Checks what MainActivity shows around leaving, rating and ads. Back opens a dialog whose
 * positive button finishes the activity. The rate dialog waits for both enough days and enough
 * launches. While online, every fifth counted action shows an ad loader dialog, and offline
 * nothing is counted. The shared preferences belong to the one application of a test, so the
 * counts build up across the hosts that relaunch creates.
 */
package com.quanoria.android.apps.vibration.meter

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainExitRateAdTest {
    private var host = AppHost()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)

    @After
    fun close() = host.close()

    private fun relaunch(): MainActivity {
        // The old activity and service end first, so the new launch is a fresh start that the rate
        // count sees.
        host.close()
        host = AppHost()
        return host.launch()
    }

    private fun MainActivity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun backOpensTheOtherAppsViewWhoseExitFinishesTheApp() {
        val main = host.launch()
        // A key down followed by a key up makes one back press.
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        host.idle(0)
        val coolApps = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(coolApps.isShowing)
        assertFalse(main.isFinishing)
        // The positive button is the dialog's exit, which must finish the activity.
        coolApps.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle(0)
        assertTrue(main.isFinishing)
    }

    /** The stand-in reads System.currentTimeMillis, which Robolectric moves only in instrumented classes. */
    @Test
    @Config(instrumentedPackages = ["com.kobakei.ratethisapp"])
    fun rateDialogOnlyAfterTwoDaysAndFourLaunches() {
        host.launch()
        repeat(3) { relaunch() }
        assertEquals(0, ShadowDialog.getShownDialogs().size) // 4 launches within the first day

        // ShadowSystemClock moves the system clock forward without running looper tasks.
        ShadowSystemClock.advanceBy(Duration.ofDays(2))
        relaunch()
        val rate = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(rate.isShowing)
        assertEquals("Rate this app", shadowOf(rate).title)
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // "Later" starts both counts again
        host.idle(0)

        ShadowSystemClock.advanceBy(Duration.ofDays(2))
        repeat(3) { relaunch() }
        assertEquals(1, ShadowDialog.getShownDialogs().size) // 2 days, but only 3 launches
        relaunch()
        // The fourth launch since Later shows the dialog a second time.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun onlineEveryFifthCountedActionShowsTheLoaderUntilTheAdFails() {
        val main = host.launch()
        // Zoom counts one action and the three menu screens one each, which makes four.
        main.click(R.id.zoom)
        shadowOf(main).clickMenuItem(R.id.settings)
        Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(main).clickMenuItem(R.id.history)
        Robolectric.buildActivity(RecycleActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        shadowOf(main).clickMenuItem(R.id.help)
        Robolectric.buildActivity(HelpActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        assertEquals(4, prefs.getInt("interstitial_counter", 0))
        assertNull(ShadowDialog.getLatestDialog())

        // The fifth action shows the loader and sets the counter back to 0.
        main.click(R.id.zoom)
        val loader = ShadowDialog.getLatestDialog() as ProgressDialog
        assertTrue(loader.isShowing)
        assertEquals(main.getString(R.string.loading_ad), shadowOf(loader).message.toString())
        assertEquals(0, prefs.getInt("interstitial_counter", -1))
        host.idle(0) // the ad stand-in reports its failed load
        assertFalse(loader.isShowing)
    }

    @Test
    fun offlineNothingIsCounted() {
        val connectivity = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val main = host.launch()
        repeat(6) { main.click(R.id.zoom) }
        shadowOf(main).clickMenuItem(R.id.help)
        Robolectric.buildActivity(HelpActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // The key is never written at all, not merely left at 0.
        assertFalse(prefs.contains("interstitial_counter"))
        assertNull(ShadowDialog.getLatestDialog())
    }
}
