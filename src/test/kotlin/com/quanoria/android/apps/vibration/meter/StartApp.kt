/*
 * Feeds the sample file to the host one line at a time, lets the app run briefly, then reads the
 * main screen back. It takes four text views, picks out the intensity row by its highlight colour
 * and draws the whole window into a PNG, so every printed value is what the screen shows.
 */
package com.quanoria.android.apps.vibration.meter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.TextView
import android.support.v4.content.ContextCompat
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start command (see README): starts the app in Robolectric, feeds the accelerometer samples of
 * the CSV file named by -Dsamples (x,y,z per line, one sample every 20 ms), prints the main
 * screen's readings and writes target/main-screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h900dp")
class StartApp {
    @Test
    fun start() {
        val samples = File(System.getProperty("samples", "samples/machine.csv"))
        val host = AppHost()
        val activity = host.launch()
        // Blank lines and lines starting with x, such as an x,y,z header, are skipped; a line with
        // fewer than three fields or with a non-number throws and ends the run.
        samples.readLines().filter { it.isNotBlank() && it[0] != 'x' }.forEach { line ->
            val (x, y, z) = line.split(",").map { it.trim().toFloat() }
            host.sample(x, y, z)
        }
        host.idle(100)
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        val highlight = ContextCompat.getColor(activity, R.color.highLightedTextColor)
        val levels = listOf(R.id.bottom1Number, R.id.bottom2Number, R.id.bottom3Number,
            R.id.bottom4Number, R.id.bottom5Number, R.id.bottom6Number)
        val descriptions = listOf(R.id.bottom2, R.id.bottom3, R.id.bottom4, R.id.bottom5, R.id.bottom6, R.id.bottom7)
        // levels and descriptions pair by index, so row 0 prints bottom1Number with bottom2; when
        // no row is highlighted, indexOfFirst gives -1, which is printed as none.
        val row = descriptions.indexOfFirst { activity.findViewById<TextView>(it).currentTextColor == highlight }
        println("samples:   ${samples.path}")
        println("speed:     ${text(R.id.speed)}")
        println("max:       ${text(R.id.max)}")
        println("average:   ${text(R.id.average)}")
        println("time:      ${text(R.id.time)}")
        println("intensity: " + if (row < 0) "none" else "${text(levels[row])} ${text(descriptions[row])}")
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which follows the @Config qualifiers;
        // Bitmap.createBitmap throws on a zero width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        // PNG is lossless, so the quality 100 has no effect; FileOutputStream throws if the target
        // folder does not exist.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen:    ${png.path}")
        host.close()
    }
}
