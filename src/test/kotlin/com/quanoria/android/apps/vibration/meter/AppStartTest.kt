/*
 * Checks the launch path from end to end. The launcher activity opens with MBackgroundService
 * running and its chart filled. The settings, history and help menu items each start their
 * activity, which is then built and set up from the started intent to show that its screen loads.
 */
package com.quanoria.android.apps.vibration.meter

import android.widget.ListView
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.github.mikephil.charting.charts.LineChart

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * JUnit creates a new test instance per method, so each test gets a fresh host.
     */
    private val host = AppHost()

    @After
    fun close() = host.close()

    @Test
    fun launcherOpensMainWithServiceBoundAndMenuOpensEachScreen() {
        val main = host.launch()
        assertTrue(MBackgroundService.isServiceRunning())
        // The chart holds the service's line data only once the service is bound.
        assertEquals(3, main.findViewById<LineChart>(R.id.chart).data.dataSetCount)

        shadowOf(main).clickMenuItem(R.id.settings)
        // clickMenuItem only records the intent, so the activity is built from it by hand; the
        // settings list must hold at least one preference.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().get()
        assertTrue(settings.findViewById<ListView>(android.R.id.list).adapter.count > 0)

        shadowOf(main).clickMenuItem(R.id.history)
        val history = shadowOf(main).nextStartedActivity
        assertEquals(RecycleActivity::class.java.name, history.component!!.className)
        assertNotNull(Robolectric.buildActivity(RecycleActivity::class.java, history).setup().get()
            .findViewById(R.id.recycler_view))

        shadowOf(main).clickMenuItem(R.id.help)
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().get()
        assertEquals(help.getString(R.string.help1), help.findViewById<TextView>(R.id.help1).text.toString())
    }
}
