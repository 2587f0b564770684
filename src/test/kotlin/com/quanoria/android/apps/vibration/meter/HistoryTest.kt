/*
 * Tests the history screen over real records. measureTwoAndOpenHistory launches the app and feeds
 * two 3-second vibrations, confirming a reset after each so each becomes a database row with its
 * own data file. It then opens RecycleActivity from the menu. The tests compare the list rows, the
 * VIBRATION table read directly by dbRows, and the files named in that table's fifth column. They
 * cover listing, deleting with and without the SAVED confirmation, two deletes before a relayout,
 * and CSV sharing behind the storage permission.
 */
package com.quanoria.android.apps.vibration.meter

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private val host = AppHost()
    /**
     * Set only by measureTwoAndOpenHistory, so the row helpers below need it to run first.
     */
    private lateinit var history: RecycleActivity

    @After
    fun close() = host.close()

    /** Clicks [button] (android.R.id.button1 yes, button2 no) of the last dialog that is not the ad loader. */
    private fun answer(button: Int) {
        (ShadowDialog.getShownDialogs().last { it !is ProgressDialog } as Dialog).findViewById<View>(button).performClick()
        // idle(0) runs the work the click posted, such as a delete, before the test asserts.
        host.idle(0)
    }

    /**
     * Measures two vibrations 3 s each (the data file gets all 31 lines), resets each into History
     * and opens History from the menu; returns the main screen's time, average and max of each
     * record.
     */
    private fun measureTwoAndOpenHistory(): List<List<String>> {
        val main = host.launch()
        val shown = listOf(1f, 3f).map { a ->
            repeat(150) { host.sample(if (it % 2 == 0) a else -a, 0f, 9.81f) }
            val texts = listOf(R.id.time, R.id.average, R.id.max)
                .map { main.findViewById<TextView>(it).text.toString() }
            // The texts are read first because the reset zeroes the screen; answering yes stores
            // this record, so the second amplitude gets its own row.
            main.findViewById<View>(R.id.refresh).performClick()
            answer(android.R.id.button1)
            texts
        }
        shadowOf(main).clickMenuItem(R.id.history)
        history = Robolectric.buildActivity(RecycleActivity::class.java,
            shadowOf(main).nextStartedActivity).setup().visible().get()
        // idle lets the list load and lay out its rows, so findViewHolderForAdapterPosition can
        // find them.
        host.idle(100)
        return shown
    }

    /** The date part of a record made now: month from 1, hour 0-23. */
    private fun today() = Calendar.getInstance().run {
        "${get(Calendar.YEAR)}.${get(Calendar.MONTH) + 1}.${get(Calendar.DAY_OF_MONTH)} ${get(Calendar.HOUR_OF_DAY)}:"
    }
    private fun list() = history.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * The !! throws if position i is not laid out, which is why opening and click both idle.
     */
    private fun row(i: Int, id: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(id)
    private fun click(i: Int, id: Int) { row(i, id).performClick(); host.idle(100) }
    /**
     * Returns the five columns as strings in table order: date, then time, average and max, then
     * the data file name; a fresh helper is opened and closed on every call.
     */
    private fun dbRows(): List<List<String>> =
        DatabaseHelper(host.app).use { it.db.rawQuery("SELECT * FROM VIBRATION", null).use { c ->
            generateSequence { if (c.moveToNext()) (0 until 5).map { c.getString(it) } else null }.toList()
        } }

    @Test
    fun historyListsEachResetMeasurement() {
        // The date prefix is taken both before and after measuring, so a minute that turns over in
        // between still matches.
        val started = today()
        val shown = measureTwoAndOpenHistory()
        val rows = dbRows()
        val now = today()
        // The first row's date is the failure message.
        assertTrue(rows[0][0], rows.all { it[0].startsWith(started) || it[0].startsWith(now) })
        assertEquals(2, list().adapter!!.itemCount)
        for (i in 0..1) {
            assertEquals(listOf(rows[i][0]) + shown[i], listOf(R.id.date, R.id.time, R.id.average, R.id.max)
                .map { (row(i, it) as TextView).text.toString() })
            // Columns 1 to 3 must equal what the main screen showed just before the reset.
            assertEquals(rows[i].subList(1, 4), shown[i])
        }
        // 150 samples × 20 ms = 3000 ms, shown as 00:00:03.
        assertEquals("00:00:03", shown[0][0])
        // The amplitudes 1 and 3 must give different texts, so the two rows are not copies of one
        // record.
        assertNotEquals(shown[0], shown[1])
    }

    @Test
    fun deleteAsksWhenSavedIsOnAndRemovesRowAndFileAtOnceWhenOff() {
        measureTwoAndOpenHistory()
        val (first, second) = dbRows()
        // With SAVED left as stored, delete asks first, and answering no keeps both rows.
        click(0, R.id.clickableDelete)
        answer(android.R.id.button2)
        assertEquals(2, list().adapter!!.itemCount)
        assertEquals(2, dbRows().size)

        click(0, R.id.clickableDelete)
        answer(android.R.id.button1)
        assertEquals(listOf(second), dbRows())
        // Yes removes the first row and its data file but leaves the second record's file.
        assertFalse(File(host.app.filesDir, first[4]).exists())
        assertTrue(File(host.app.filesDir, second[4]).exists())
        // The remaining record moves up to position 0.
        assertEquals(second[0], (row(0, R.id.date) as TextView).text.toString())

        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("SAVED", false).apply()
        // Counts the dialogs before the click, so the test can show that the click opens no new
        // one.
        val asked = ShadowDialog.getShownDialogs().count { it !is ProgressDialog }
        click(0, R.id.clickableDelete)
        assertEquals(asked, ShadowDialog.getShownDialogs().count { it !is ProgressDialog })
        assertEquals(0, list().adapter!!.itemCount)
        assertEquals(emptyList<List<String>>(), dbRows())
        assertFalse(File(host.app.filesDir, second[4]).exists())
    }

    @Test
    fun secondDeleteBeforeTheListIsLaidOutAgainRemovesTheTappedRow() {
        measureTwoAndOpenHistory()
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("SAVED", false).apply()
        // Both views are taken while both rows are laid out, so the second click reaches a view
        // bound before the first removal; both records must still go.
        val (first, second) = (0..1).map { row(it, R.id.clickableDelete) }
        first.performClick()
        second.performClick()
        host.idle(100)
        assertEquals(0, list().adapter!!.itemCount)
        assertEquals(emptyList<List<String>>(), dbRows())
    }

    @Test
    fun shareAsksForStorageThenSendsTheRecordAsCsv() {
        measureTwoAndOpenHistory()
        val (first, _) = dbRows()
        val csv = File(Environment.getExternalStorageDirectory(), "vibration_meter_data.CSV")
        // With the permission denied, share only requests it and writes no CSV.
        shadowOf(host.app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(0, R.id.clickableShare)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(history).lastRequestedPermission.requestedPermissions.single())
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(history).nextStartedActivity.action)
        // The first nextStartedActivity consumed the permission request, so no share chooser
        // followed it.
        assertNull(shadowOf(history).nextStartedActivity)
        assertFalse(csv.exists())

        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(0, R.id.clickableShare)
        val chooser = shadowOf(history).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("content://com.quanoria.android.apps.vibration.meter.special.GenericFileProvider/" +
            "external_files/vibration_meter_data.CSV", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        val lines = csv.readLines()
        assertEquals("\"X\";\"Y\";\"Z\";\"Date and time\";\"Duration\"", lines[0])
        val data = File(host.app.filesDir, first[4]).readLines()
        assertEquals(31, data.size)
        // Each data line has fields joined by #; the CSV quotes every field and joins the fields
        // with ;, so 1#0 becomes the quoted fields 1 and 0 joined by ;.
        assertEquals(data.map { "\"" + it.replace("#", "\";\"") + "\"" }, lines.drop(1))

        // A record whose data file is gone shares nothing.
        host.app.deleteFile(first[4])
        click(0, R.id.clickableShare)
        assertNull(shadowOf(history).nextStartedActivity)
    }
}
