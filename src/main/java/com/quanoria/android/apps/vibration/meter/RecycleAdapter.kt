/*
 * Binds each VibrationModel to a row showing date, time, average and max, and handles each row's
 * share and delete buttons. Both buttons go through MyViewHolder.onClick, which reads the row's
 * current position. For a delete it routes to askForDelete or removeAt, and for a share it routes
 * to preShare and then shareAt. Deletion removes the database row by date, deletes the record's
 * private file, drops the entry from the shared list and notifies the view. On API 23 and up,
 * preShare casts the context to AppCompatActivity, so the adapter must be built with one.
 */
package com.quanoria.android.apps.vibration.meter

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.TextView

import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import com.quanoria.android.apps.vibration.meter.helpers.FileTools
import com.quanoria.android.apps.vibration.meter.helpers.InterstitialHelper
import com.quanoria.android.apps.vibration.meter.helpers.ShareHelper

import java.io.File

class RecycleAdapter(
        private val vibrationList: ArrayList<VibrationModel>, private val context: Context

                    ) : RecyclerView.Adapter<RecycleAdapter.MyViewHolder>() {
    /**
     * Built over the same list as the adapter. removeAt uses only its db handle and
     * deleteVibrationModel.
     */
    private val dbHelper: DatabaseHelper = DatabaseHelper(context, vibrationList)
    /**
     * Only the positive button calls removeAt, with the position captured at click time. The
     * negative button just dismisses the dialog. The interstitial check runs right after show
     * without waiting for the user's choice, because show does not block.
     */
    private fun askForDelete(position: Int) {
        val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
        alertDialogBuilder
                .setMessage(context.getString(R.string.safeDelete2))
                .setPositiveButton(
                        R.string.safeDelete
                                  ) { _, _ ->
                    removeAt(
                            position
                            )
                }
                .setNegativeButton(
                        R.string.cancel
                                  ) { _, _ -> }
        alertDialogBuilder.show()
        InterstitialHelper(
                context,
                MainActivity.INTERSTITIAL_COUNTER,
                0,
                "ca-app-pub-0000000000000000/0000000000",
                context.getString(R.string.loading_ad)
                          ).checkInterstitialCounter()
    }

    /**
     * On API 23+ the share goes ahead only if write permission is already granted.
     * FileTools.checkPermissionsStorage is called with PERMISSION_STORAGE_CSV either way. Below API 23
     * permissions are granted at install, so sharing is immediate.
     */
    private fun preShare(pos: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Get permission for API 23+
            if (ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                 ) == PackageManager.PERMISSION_GRANTED) {
                shareAt(pos)
            }
            FileTools.checkPermissionsStorage(context as AppCompatActivity, MainActivity.PERMISSION_STORAGE_CSV)
        } else {
            shareAt(pos)
        }
    }

    //Share to external apps
    private fun shareAt(position: Int
                       ) {
        // The position must still be valid in vibrationList. The intent is built only when
        // parseToCSV returns true, so a failed export shares nothing and shows no message.
        val record: VibrationModel = vibrationList[position]
        if (FileTools.parseToCSV(record.fileName, context, "vibration_meter_data.CSV")) { //File is a must be here!
            val share: Intent = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(
                    Intent.EXTRA_TEXT,
                    context.getString(R.string.recDesc) + " " + context.getString(R.string.app_name) + " " + context
                            .getString(R.string.recDesc2) +
                            "\nhttps://play.google.com/store/apps/details?id=com.quanoria.android.apps.vibration.meter"
                          )
            share.type = "text/plain"
            // This file name matches the one given to parseToCSV, and ShareHelper turns the file
            // URI into the one attached. Keep both names in step if either changes.
            val exportDir: File = Environment.getExternalStorageDirectory()
            val uri: Uri = Uri.fromFile(File(exportDir.absolutePath, "vibration_meter_data.CSV"))
            share.putExtra(
                    Intent.EXTRA_STREAM, ShareHelper.parseUriToShare(
                    uri, context
                                                                    )
                          )
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.shareTitle))
            val shareIntent: Intent = Intent.createChooser(share, context.getString(R.string.share))
            context.startActivity(shareIntent)
        }
    }

    private fun removeAt(position: Int) { //removing items and Notifying the Adapter
        // The record is read before the list entry is removed, because after removal this position
        // names the next item.
        val record: VibrationModel = vibrationList[position]
        dbHelper.deleteVibrationModel(dbHelper.db, record.date)
        context.deleteFile(record.fileName)
        vibrationList.removeAt(position)
        notifyItemRemoved(position)
        // Items from position onward shift down by one, and this range rebinds them. Example: with
        // 5 items, deleting position 1 leaves 4, so 4 - 1 = 3 items from index 1 are refreshed.
        notifyItemRangeChanged(position, vibrationList.size - position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int
                                   ): MyViewHolder {
        val itemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.recycle_node, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int
                                 ) { //method is calledeverytime to refresh List....
        // All four fields are set on every bind, so a recycled row never keeps another record's
        // text.
        val record: VibrationModel = vibrationList[position]
        holder.date.text = record.date
        holder.time.text = record.time
        holder.average.text = record.average
        holder.max.text = record.max
    }

    override fun getItemCount(): Int {
        return vibrationList.size
    }

    /**
     * Being inner gives the holder the adapter's context and private methods. The holder is the
     * single listener for both buttons, and onClick tells them apart by reference identity.
     */
    inner class MyViewHolder(
            itemView: View
                            ) : RecyclerView.ViewHolder(itemView), OnClickListener {
        var date: TextView = itemView.findViewById(R.id.date)
        var time: TextView = itemView.findViewById(R.id.time)
        var average: TextView = itemView.findViewById(R.id.average)
        var max: TextView = itemView.findViewById(R.id.max)
        var share: View = itemView.findViewById(R.id.clickableShare)
        private var delete: View = itemView.findViewById(R.id.clickableDelete)
        private val sharedPreferences: SharedPreferences

        init {
            delete.setOnClickListener(this)
            share.setOnClickListener(this)
            // Preferences are fetched once per holder, and SAVED is read from them on each delete
            // click.
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        }

        override fun onClick(v: View) {
            // This is read at click time, so earlier removals are reflected even before the next
            // layout pass. A position captured at bind time could point at the wrong item.
            val position: Int = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            if (v === delete) {
                // SAVED is true when never written, so a confirmation is asked unless it was set
                // false. Without the dialog, the interstitial check runs here, since askForDelete
                // runs its own.
                val saved: Boolean = sharedPreferences.getBoolean("SAVED", true)
                if (saved) {
                    askForDelete(
                            position
                                )
                } else {
                    removeAt(position)
                    InterstitialHelper(
                            context,
                            MainActivity.INTERSTITIAL_COUNTER,
                            0,
                            "ca-app-pub-0000000000000000/0000000000",
                            context.getString(R.string.loading_ad)
                                      ).checkInterstitialCounter()
                }
            } else if (v === share) {
                // The check comes before preShare, so it runs whether or not the share goes ahead.
                InterstitialHelper(
                        context,
                        MainActivity.INTERSTITIAL_COUNTER,
                        0,
                        "ca-app-pub-0000000000000000/0000000000",
                        context.getString(R.string.loading_ad)
                                  ).checkInterstitialCounter()
                preShare(position)
            }
        }
    }

}
