/*
 * Plays the watch against the phone app. A test hands a MessageEvent with a watch path straight to
 * a created ListenerServiceFromWear, and everything the app puts into the data layer reaches the
 * watch listener, whose DataMaps collect in items. readings are the items that carry an x field,
 * and messages are their message strings. Each test asserts on the screen or service it started,
 * on what Robolectric recorded as started, and on those two lists, clearing items to see only what
 * one step produced.
 */
package com.quanoria.android.apps.vibration.meter

import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import com.quanoria.android.apps.vibration.meter.wear.ListenerServiceFromWear
import com.quanoria.android.apps.vibration.meter.wear.WearCoordinator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WatchLinkTest {
    private val host = AppHost()
    /**
     * Created once per test; its client is already connected at this point, as the disconnect test
     * checks.
     */
    private val wear = Robolectric.buildService(ListenerServiceFromWear::class.java).create().get()
    /** Every item put into the data layer, as the watch reads it. */
    private val items = ArrayList<DataMap>()
    private val watch = DataClient.OnDataChangedListener { events ->
        events.forEach { items.add(DataMapItem.fromDataItem(it.dataItem).dataMap) }
    }
    private val readings get() = items.filter { it.containsKey("x") }
    private val messages get() = items.mapNotNull { it.getString("message") }

    /**
     * Wearable.DataApi is a static entry point, so the listener is removed after each test;
     * otherwise a finished test's listener would go on collecting.
     */
    @Before
    fun listen() = Wearable.DataApi.addListener(null, watch)

    @After
    fun close() {
        Wearable.DataApi.removeListener(null, watch)
        host.close()
    }

    /**
     * One message from the watch, then the data layer delivers. The app stamps "/data" items with
     * the real clock (Robolectric's clock does not reach its classes) and ignores a message within
     * 10 ms of the previous one, so real time passes first.
     */
    private fun fromWatch(path: String) {
        // 20 ms is twice the 10 ms window, so two messages sent back to back are never dropped.
        Thread.sleep(20)
        wear.onMessageReceived(MessageEvent(path, ByteArray(0), "watch"))
        host.idle(0)
    }

    /** The host's part for the app's startService when no screen is open. */
    private fun startRequestedService(): MBackgroundService {
        host.service.create()
        host.startRequestedServices()
        host.idle(0)
        return host.service.get()
    }

    /** The watch's pause stops the clock ([paused] checks more), its second press starts it again. */
    private fun pauseAndResumeFromWatch(service: MBackgroundService, paused: () -> Unit = {}) {
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESUME_PAUSE)
        assertTrue(service.stop)
        paused()
        val time = service.timeText
        // 1.5 s spans at least one whole second, so a running clock would show a new time text; a
        // stopped one must not.
        host.idle(1500)
        assertEquals(time, service.timeText)

        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESUME_PAUSE)
        assertFalse(service.stop)
        host.idle(1500)
        assertNotEquals(time, service.timeText)
    }

    /**
     * Feeds millis / 20 samples, 50 for one second, with x at 0, y alternating between 1 and -1,
     * and z at 9.81.
     */
    private fun measure(millis: Long) =
        repeat((millis / 20).toInt()) { host.sample(0f, if (it % 2 == 0) 1f else -1f, 9.81f) }

    /**
     * With BACKGROUND true, INIT_APP starts MBackgroundService without a screen instead of opening
     * MainActivity.
     */
    private fun background() =
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("BACKGROUND", true).commit()

    @Test
    fun initOpensMainOrWithBackgroundStartsTheServiceAlone() {
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_INIT_APP)
        val open = shadowOf(host.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a context that is not an
        // activity, such as this service.
        assertTrue(open.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertNull(shadowOf(host.app).nextStartedService)

        background()
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_INIT_APP)
        assertNull(shadowOf(host.app).nextStartedActivity)
        // peekNextStartedService leaves the request queued, unlike nextStartedService, so the
        // request is still there for startRequestedService.
        assertEquals(MBackgroundService::class.java.name,
            shadowOf(host.app).peekNextStartedService().component!!.className)
        startRequestedService()
        assertTrue(MBackgroundService.isServiceRunning())

        // With the service already running the screen is opened.
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_INIT_APP)
        assertEquals(MainActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
    }

    @Test
    fun stopSendsThePhoneToTheHomeScreen() {
        host.launch()
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_STOP_APP)
        // STOP_APP opens the home screen as a new task but leaves the background service running.
        val home = shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(MBackgroundService.isServiceRunning())
    }

    @Test
    fun destroyedListenerDisconnectsItsClient() {
        // Reads the private googleApiClient field by reflection, so renaming that field breaks
        // this test.
        val client = ListenerServiceFromWear::class.java.getDeclaredField("googleApiClient")
            .apply { isAccessible = true }.get(wear) as GoogleApiClient
        assertTrue(client.isConnected)
        wear.onDestroy()
        assertFalse(client.isConnected)
    }

    @Test
    fun pauseAndResetFromTheWatchGoThroughTheBoundScreen() {
        val main = host.launch()
        val service = host.service.get()
        measure(1000)
        pauseAndResumeFromWatch(service) {
            // constantState is compared because getDrawable returns a new Drawable on each call; a
            // shared constant state means the same play image.
            assertSame(ContextCompat.getDrawable(main, R.drawable.play_72)!!.constantState,
                main.findViewById<ImageView>(R.id.pause).drawable.constantState)
        }

        // The screen saves what it shows as a history row, then the service starts from zero.
        val shownMax = main.findViewById<TextView>(R.id.max).text.toString()
        assertNotEquals("0.00", shownMax)
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESET)
        // The reset writes exactly one row, whose fourth column (index 3) holds the max text the
        // screen showed.
        DatabaseHelper(host.app).db.rawQuery("SELECT * FROM VIBRATION", null).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(shownMax, it.getString(3))
        }
        assertEquals("0.00", service.maxText)
        assertEquals("00:00:00", service.timeText)
    }

    @Test
    fun pauseAndResetFromTheWatchReachTheServiceAlone() {
        background()
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_INIT_APP)
        val service = startRequestedService()
        measure(1000)
        pauseAndResumeFromWatch(service)

        val file = service.currentFileName
        assertNotEquals("0.00", service.maxText)
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESET)
        assertEquals("0.00", service.maxText)
        assertEquals("00:00:00", service.timeText)
        assertNotEquals(file, service.currentFileName)
    }

    @Test
    fun watchStopsAndResumesTheReadings() {
        host.launch()
        // Ticks with no samples still put readings, so the link is live before NO_UPDATE is sent.
        host.idle(1000)
        assertTrue(readings.isNotEmpty())
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_NO_UPDATE)
        // Cleared after the message, so only what the paused second produced counts.
        items.clear()
        host.idle(1000)
        assertTrue(readings.isEmpty())
        fromWatch(WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESUME_UPDATE)
        host.idle(1000)
        assertTrue(readings.isNotEmpty())
    }

    @Test
    fun measuringPutsEverySecondTickAndTheStateMessages() {
        val main = host.launch()
        val service = host.service.get()
        // Launching puts only the init message, none of the state messages checked below.
        assertEquals(setOf("/mobile-wear-init-app"), messages.toSet())
        measure(1000)
        items.clear()
        host.idle(1000) // ten ticks without samples: the readings hold still but for the average
        // Ten ticks with every second one sent give five readings.
        assertEquals(5, readings.size)
        host.idle(100)
        if (readings.size == 5) host.idle(100) // so the last tick is one that was sent
        val last = readings.last()
        // x is 0 in every sample, so its text is fixed; y and z carry an optional sign and two
        // decimals, each followed by a trailing space.
        assertEquals("X: 0.00 ", last.getString("x"))
        assertTrue(last.getString("y")!!.matches(Regex("Y: -?\\d+\\.\\d\\d ")))
        assertTrue(last.getString("z")!!.matches(Regex("Z: -?\\d+\\.\\d\\d ")))
        // The speed text begins with "= ", then the sent total without its padding, then the unit.
        assertTrue(service.speedText.toString().startsWith("= " + last.getString("total")!!.trim() + " m/"))
        assertEquals(listOf("I", "II-III", "IV-V", "VI-VII", "VIII", "IX-X+")[service.currentTextId - 1],
            last.getString("scale"))
        assertEquals(service.maxText, last.getString("max"))
        assertEquals(service.averageText, last.getString("average"))

        // Pause and resume on the screen, then the notification's close action.
        items.clear()
        main.findViewById<ImageView>(R.id.pause).performClick()
        host.idle(0)
        main.findViewById<ImageView>(R.id.pause).performClick()
        host.idle(0)
        host.app.sendBroadcast(Intent("myMapWebserver"))
        host.idle(0)
        // distinct keeps first-seen order, so repeated puts of one state are ignored while the
        // order pause, resume, stop is still checked.
        assertEquals(listOf("/mobile-wear-pause", "/mobile-wear-resume", "/mobile-wear-stop-app"), messages.distinct())
    }

    @Test
    fun unknownPathFromTheWatchIsIgnored() {
        fromWatch("/wear-mobile-unknown")
        // An unknown path puts no item, opens no screen and starts no service.
        assertTrue(items.isEmpty())
        assertNull(shadowOf(host.app).nextStartedActivity)
        assertNull(shadowOf(host.app).nextStartedService)
    }
}
