/*
 * Renders a view into a bitmap with a white background, saves it as a full-quality JPEG at a fixed
 * external-storage path, and reports whether the save worked. preTakeScreenShot is the entry
 * point: on API 23+ it checks the storage grant first, then takeScreenshot draws the view through
 * screenShot and writes the file. If the grant is missing or the write fails on API 23+, control
 * goes to checkPermissionsStorage, which asks the activity for the grant. Every capture overwrites
 * the same file, so whoever reads photoPath gets the latest image.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.quanoria.android.apps.vibration.meter.MainActivity

import java.io.File
import java.io.FileOutputStream

object ScreenshotHandler {

    /**
     * Built again on every read from the current external storage directory. The file name never
     * changes, so each capture replaces the one before.
     */
    val photoPath: String
        get() = Environment.getExternalStorageDirectory().toString() + "/sensor_tmp.jpg"

    /**
     * Returns true only when the JPEG was written. On API 23+ without the storage grant, or when
     * writing fails, it requests the permission (request code PERMISSION_STORAGE) and returns
     * false, so the caller must try again after the grant. On that path the context must be an
     * AppCompatActivity or the cast throws.
     */
    fun preTakeScreenShot(context: Context, view: View): Boolean {
        var preTakeSuccess = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val writeStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // The && short-circuits, so no capture is attempted until the permission is granted.
            if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && takeScreenshot(view)) {
                preTakeSuccess = true
            } else {
                // If the grant exists but the write failed, checkPermissionsStorage requests
                // nothing and the call just returns false.
                checkPermissionsStorage(context as AppCompatActivity, MainActivity.PERMISSION_STORAGE)
            }
        } else {
            if (takeScreenshot(view)) preTakeSuccess = true
        }
        return preTakeSuccess
    }

    private fun checkPermissionsStorage(context: AppCompatActivity, requestCode: Int) {
        // When external storage is not mounted, this returns without asking for the permission, so
        // the caller gets false with no dialog.
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) return
        val hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
    }

    private fun takeScreenshot(view: View): Boolean {
        try {
            val bitmap = screenShot(view)
            val imageFile = File(photoPath)
            // use closes the stream even when compress throws.
            FileOutputStream(imageFile).use { outputStream ->
                val quality = 100
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.flush()
            }
            return true
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        return false
    }

    private fun screenShot(view: View): Bitmap {
        // createBitmap throws when the view has zero width or height, for example before layout.
        // takeScreenshot catches that and returns false.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // JPEG has no alpha channel, so this fill makes transparent parts of the view come out
        // white.
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        return bitmap
    }


}
