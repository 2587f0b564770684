/*
 * Receives messages from a wear device and acts on them by message path. The init path starts
 * either the background service or MainActivity, and the stop path brings the home screen to the
 * front. The four control paths are relayed as data items at "/data", with the matching
 * MOBILE_MOBILE_* constant under "message". The GoogleApiClient is built and connected in onCreate
 * and disconnected in onDestroy. Relays are skipped when that client lacks the Wearable API.
 */
package com.quanoria.android.apps.vibration.meter.wear

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.util.Log

import com.quanoria.android.apps.vibration.meter.MBackgroundService
import com.quanoria.android.apps.vibration.meter.MainActivity
import com.quanoria.android.apps.vibration.meter.helpers.CommonTools
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService

class ListenerServiceFromWear : WearableListenerService() {

    /**
     * Stays null until onCreate runs, so later uses must handle null.
     */
    private var googleApiClient: GoogleApiClient? = null

    override fun onCreate() {
        super.onCreate()
        initGoogleApiClient(this)
    }

    override fun onDestroy() {
        googleApiClient?.disconnect()
        super.onDestroy()
    }

    private fun initGoogleApiClient(context: Context) {
        // addApiIfAvailable leaves Wearable out on devices where it is missing. That is why
        // sendInfoToMobileApp checks hasApi.
        googleApiClient = GoogleApiClient.Builder(context).addApiIfAvailable(Wearable.API).build()
        googleApiClient?.connect()
    }

    override fun onMessageReceived(messageEvent: MessageEvent?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // A null event gives an empty path, which matches no branch and is ignored.
        val path = messageEvent?.path ?: ""
        when (path) {
            WearCoordinator.WEAR_MOBILE_MESSAGE_TO_INIT_APP -> {
                Log.d("halo", "halo received data to start app")

                if (application != null) {

                    val backgroundAllowed = preferences.getBoolean(
                        "BACKGROUND",
                        false
                    )
                    // Only when BACKGROUND is true and the service is not running does this start
                    // the service. If the preference is false, or the service already runs,
                    // MainActivity is opened instead.
                    if (backgroundAllowed && !MBackgroundService.isServiceRunning()) {
                        CommonTools.startBackService(this)
                    } else {
                        val intent = Intent(this, MainActivity::class.java)
                        // NEW_TASK is required to start an activity from a service context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                }
            }
            WearCoordinator.WEAR_MOBILE_MESSAGE_TO_STOP_APP -> {
                Log.d("halo", "halo received data to stop app")
                // Starting the home activity moves the launcher to the front. Nothing in this app
                // is finished here.
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
            WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESUME_PAUSE -> {
                Log.d("halo", "halo received data to pause/resume -> handling to backService")
                // This and the next three branches only translate the wear path into its
                // MOBILE_MOBILE_* constant and relay it.
                this.sendInfoToMobileApp(WearCoordinator.MOBILE_MOBILE_MESSAGE_TO_RESUME_PAUSE)
            }
            WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESUME_UPDATE -> {
                Log.d("halo", "halo received data to resume updates -> handling to backService")
                this.sendInfoToMobileApp(WearCoordinator.MOBILE_MOBILE_MESSAGE_TO_RESUME_UPDATE)
            }
            WearCoordinator.WEAR_MOBILE_MESSAGE_TO_NO_UPDATE -> {
                Log.d("halo", "halo received data to stop updates -> handling to backService")
                this.sendInfoToMobileApp(WearCoordinator.MOBILE_MOBILE_MESSAGE_TO_NO_UPDATE)
            }
            WearCoordinator.WEAR_MOBILE_MESSAGE_TO_RESET -> {
                Log.d("halo", "halo received data to reset -> handling to backService")
                this.sendInfoToMobileApp(WearCoordinator.MOBILE_MOBILE_MESSAGE_TO_RESET)
            }
        }
    }

    private fun sendInfoToMobileApp(data: String) {

        // When the client is missing or lacks the Wearable API, the message is dropped silently.
        if (googleApiClient != null && googleApiClient!!.hasApi(Wearable.API)) {

            val dataMap = PutDataMapRequest.create("/data")

            dataMap.dataMap.putString("message", data)
            // The timestamp makes each item differ, so sending the same message twice still counts
            // as a data change.
            dataMap.dataMap.putLong("time", System.currentTimeMillis())
            Wearable.DataApi.putDataItem(googleApiClient, dataMap.asPutDataRequest())

        }
    }
}
