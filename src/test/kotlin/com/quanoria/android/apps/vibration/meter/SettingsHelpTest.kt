/*
 * Drives the settings and help screens under Robolectric as a user would: a menu click on the main
 * activity records a start request, which is then built into a visible activity by hand. Settings
 * rows are found by preference key in the list adapter. tap turns a key into the position
 * performItemClick needs, and dialog takes the newest shown dialog. The ALERTS value decides which
 * threshold row is listed, so the acceleration test sets it to 2 first.
 */
package com.quanoria.android.apps.vibration.meter

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.preference.Preference
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.SeekBar
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsHelpTest {
    private val host = AppHost()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)

    @After
    fun close() = host.close()

    private fun openSettings(): SettingsActivity {
        val main = host.launch()
        shadowOf(main).clickMenuItem(R.id.settings)
        return Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().visible().get()
    }

    private fun list(s: SettingsActivity) = s.findViewById<ListView>(android.R.id.list)
    /**
     * Keys come in adapter order, so an index here is a list position; a row the app hides is
     * absent from the list, not merely invisible.
     */
    private fun keys(s: SettingsActivity) = list(s).adapter.let { a -> (0 until a.count).map { (a.getItem(it) as Preference).key } }
    /**
     * last throws NoSuchElementException when no such dialog is shown, so a missing dialog fails
     * at once.
     */
    private fun dialog() = ShadowDialog.getShownDialogs().last { it !is ProgressDialog } as Dialog

    /** Taps the row of [key] in the shown list, as the user does. */
    private fun tap(s: SettingsActivity, key: String) {
        val at = keys(s).indexOf(key)
        // indexOf gives -1 for a key that is not shown, so the test fails here with the key's name
        // instead of clicking a wrong row.
        assertTrue("$key not shown", at >= 0)
        list(s).performItemClick(null, at, list(s).adapter.getItemId(at))
        host.idle(0)
    }

    /** Opens the ALERTS list dialog and picks [value]. */
    private fun alerts(s: SettingsActivity, value: Int) {
        // The ALERTS row opens a list whose item position is the stored value: position 1 saves
        // "1" under ALERTS, as the first test checks.
        tap(s, "ALERTS")
        (dialog() as AlertDialog).listView.let { it.performItemClick(null, value, it.adapter.getItemId(value)) }
        host.idle(100)
    }

    @Test
    fun alertsShowsOnlyTheMatchingThresholdRow() {
        val settings = openSettings()
        val thresholds = { keys(settings).filter { it == "INTENSITY" || it == "ACCELERATION_NEW" } }
        assertTrue(keys(settings).containsAll(listOf("ALERTS", "BACKGROUND", "DAY_NIGHT", "SCREEN", "SAVED", "VERSION")))
        // ALERTS 0 lists neither threshold, 1 lists only INTENSITY and 2 lists only
        // ACCELERATION_NEW.
        assertEquals(emptyList<String>(), thresholds())
        alerts(settings, 1)
        assertEquals("1", prefs.getString("ALERTS", null))
        assertEquals(listOf("INTENSITY"), thresholds())
        alerts(settings, 2)
        assertEquals(listOf("ACCELERATION_NEW"), thresholds())
        alerts(settings, 0)
        assertEquals(emptyList<String>(), thresholds())
    }

    @Test
    fun accelerationDialogShowsLiveValueAndSavesItOnClose() {
        val settings = openSettings()
        alerts(settings, 2)
        // The text is progress over 1000, with two integer digits and three decimals: 2500 shows
        // 02.500 and 12000 shows 12.000.
        for ((progress, shown) in listOf(2500 to "02.500 m/s2", 12000 to "12.000 m/s2")) {
            // The default 100 applies only before anything is saved; the second pass starts from
            // the 2500 that the first pass stored.
            val before = prefs.getInt("ACCELERATION_NEW", 100)
            tap(settings, "ACCELERATION_NEW")
            val view = dialog().findViewById<View>(R.id.seekBar).parent as View
            assertEquals(before, view.findViewById<SeekBar>(R.id.seekBar).progress)
            view.findViewById<SeekBar>(R.id.seekBar).progress = progress
            assertEquals(shown, view.findViewById<TextView>(R.id.text).text.toString())
            // Moving the bar changes only the text; the preference keeps its old value until the
            // dialog closes.
            assertEquals(before, prefs.getInt("ACCELERATION_NEW", 100))
            dialog().dismiss()
            host.idle(0)
            assertEquals(progress, prefs.getInt("ACCELERATION_NEW", 0))
        }
    }

    @Test
    fun versionRowToastsTheVersion() {
        val settings = openSettings()
        tap(settings, "VERSION")
        assertEquals("Version: 1.04", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backTellsOfChangesOnlyAfterOne() {
        val settings = openSettings()
        settings.onBackPressed()
        host.idle(0)
        assertEquals(0, ShadowToast.shownToastCount())
        assertTrue(settings.isFinishing)

        shadowOf(host.main.get()).clickMenuItem(R.id.settings)
        val again = Robolectric.buildActivity(SettingsActivity::class.java,
            shadowOf(host.main.get()).nextStartedActivity).setup().visible().get()
        alerts(again, 1)
        again.onBackPressed()
        host.idle(0)
        assertEquals(again.getString(R.string.setchanged), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpShowsEveryTextAndTheIntensityTable() {
        val main = host.launch()
        shadowOf(main).clickMenuItem(R.id.help)
        val help = Robolectric.buildActivity(HelpActivity::class.java, shadowOf(main).nextStartedActivity)
            .setup().visible().get()
        // Collects the texts of shown TextViews under v, depth first; hidden views are left out,
        // so a string counts only when it is visible.
        fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())
        val shown = texts(help.findViewById<View>(R.id.help1).rootView)
        for (n in 1..20) {
            // getIdentifier gives 0 for a missing name and getString then throws, so a gap in
            // help1..help20 fails here.
            val text = help.getString(help.resources.getIdentifier("help$n", "string", help.packageName))
            assertTrue("help$n", shown.any { it.contains(text) })
        }
        assertTrue(shown.any { it.contains("[m/s2]") })
        val levels = listOf(R.id.help7, R.id.help9, R.id.help10, R.id.help11, R.id.help12, R.id.help13)
        val ranges = listOf(R.id.help15, R.id.help16, R.id.help17, R.id.help18, R.id.help19, R.id.help20)
        fun table(ids: List<Int>) = ids.map { help.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("I", "II-III", "IV-V", "VI-VII", "VIII", "IX-X+"), table(levels))
        assertEquals(listOf("< 0.0167", "0.0167 - 0.13734", "0.13734 - 0.9025", "0.9025 - 3.3354",
            "3.3354 - 12.1644", "> 12.1644"), table(ranges))
    }
}
