/*
 * Builds display strings for the meter and starts its background service. The timestamp getters
 * read a fresh Calendar in the default time zone on each access. The number helpers pad or round
 * values into text. The object holds no state, so its members can be called in any order.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan

import com.quanoria.android.apps.vibration.meter.MBackgroundService

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

object CommonTools {

    /**
     * Month counts from 1 for January, hour runs 0-23. No field is zero-padded.
     */
    val currentDateShort: String
        get() {

            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)

            return year.toString() + "." + month + "." + day + " " + hour + ":" + min
        }

    /**
     * Uses the same layout as currentDateShort, then adds seconds and milliseconds joined by
     * colons with no padding, so 5 s 42 ms ends in ":5:42".
     */
    val currentDate: String
        get() {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val min = calendar.get(Calendar.MINUTE)
            val sec = calendar.get(Calendar.SECOND)
            val mills = calendar.get(Calendar.MILLISECOND)

            return year.toString() + "." + month + "." + day + " " + hour + ":" + min + ":" + sec + ":" + mills
        }

    /**
     * Left-pads the decimal digits with zeros up to size, so elapsed 7 with size 3 gives "007"; a
     * value that already has size digits or more comes back unchanged.
     */
    fun convertNumber(elapsed: Long, size: Int): String {
        val res = StringBuilder(elapsed.toString())

        while (res.length < size) {
            res.insert(0, "0")
        }

        return res.toString()
    }

    fun formatNumber(number: Float, size: Int): String {
        // Locale.ENGLISH keeps the decimal point a dot on any device locale, and equal min and max
        // fraction digits fix the places, so 3.14159f with size 2 gives "3.14" and 2f gives
        // "2.00".
        val df = DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
        df.maximumFractionDigits = size
        df.minimumFractionDigits = size

        return df.format(number.toDouble())
    }

    fun getSuperscript(before: String, after: String): SpannableStringBuilder {
        // The spans cover index 1, the "2", and the later insert at 0 shifts them along with the
        // text. The exclusive flags keep appended text out of the spans, so ("m/", "") reads m/s
        // with a small raised 2.
        val cs = SpannableStringBuilder("s2")
        cs.setSpan(SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cs.setSpan(RelativeSizeSpan(0.5f), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cs.append(after)
        cs.insert(0, before)
        return cs
    }

    fun startBackService(context: Context) {
        context.startService(Intent(context, MBackgroundService::class.java))
    }

}
