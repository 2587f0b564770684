/*
 * Moves recorded samples from a private file into a shareable CSV. writeToFile appends text to a
 * file in the app's private storage. parseToCSV later turns each '#'-separated line of that file
 * into a semicolon-separated row at the root of external storage. checkPermissionsStorage asks for
 * the write permission that the export needs.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity

import com.opencsv.CSVWriter

import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object FileTools {

    /**
     * Returns without asking when external storage is not mounted; key is the request code the
     * activity gets back in its permission result callback.
     */
    fun checkPermissionsStorage(context: AppCompatActivity, key: Int) {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED != state) {
            return
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), key)
            } else {
                ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), key)
            }
        }
    }

    fun writeToFile(data: String, context: Context, fileName: String) {
        try {
            // MODE_APPEND makes repeated calls add to the same private file; on an IOException the
            // trace is printed and the data is dropped.
            val out = OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_APPEND))
            out.write(data)
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Returns true only after every input line is written; a missing input file or any IO error
     * gives false.
     */
    fun parseToCSV(fileName: String, context: Context, csvFileName: String): Boolean {
        try {
            val inputStream = context.openFileInput(fileName)

            // Both streams are closed on every path, also when a read or write throws.
            if (inputStream != null) inputStream.use {
                val inputStreamReader = InputStreamReader(inputStream)
                val bufferedReader = BufferedReader(inputStreamReader)
                // FileWriter without append replaces an existing CSV of that name, and ';' is the
                // column separator.
                CSVWriter(FileWriter(Environment.getExternalStorageDirectory().toString() + "/" + csvFileName), ';').use { csvWriter ->

                    csvWriter.writeNext(arrayOf("X", "Y", "Z", "Date and time", "Duration"))
                    var line: String?
                    while (true) {
                        line = bufferedReader.readLine()
                        if (line == null) {
                            break
                        }

                        // Each line holds '#'-separated fields; trailing empty fields are dropped
                        val fields = line.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        // For example, "1#2#3#t#5#" gives five columns under the five header
                        // names.
                        csvWriter.writeNext(fields)
                    }
                }

                return true
            }

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return false
    }

}
