/*
 * Defines the message paths for three directions: phone to wear, wear to phone, and relays within
 * the phone. It also pushes sensor readings and messages to the wear app as data items at "/data".
 * Both send methods do nothing until setAvailable(true) has been called. updateWearApp also drops
 * every other call through filterCounter. Each item carries a "time" value, so repeated content
 * still changes the item.
 */
package com.quanoria.android.apps.vibration.meter.wear

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

import java.util.Locale

class WearCoordinator {
    companion object {
        const val MOBILE_WEAR_MESSAGE_TO_INIT_APP = "/mobile-wear-init-app"
        const val MOBILE_WEAR_MESSAGE_TO_PAUSE = "/mobile-wear-pause"
        const val MOBILE_WEAR_MESSAGE_TO_STOP_APP = "/mobile-wear-stop-app"
        const val MOBILE_WEAR_MESSAGE_TO_RESUME = "/mobile-wear-resume"

        const val WEAR_MOBILE_MESSAGE_TO_INIT_APP = "/wear-mobile-init-app"
        const val WEAR_MOBILE_MESSAGE_TO_STOP_APP = "/wear-mobile-stop-app"
        const val WEAR_MOBILE_MESSAGE_TO_RESUME_PAUSE = "/wear-mobile-resume-pause"
        const val WEAR_MOBILE_MESSAGE_TO_RESET = "/wear-mobile-reset"
        const val WEAR_MOBILE_MESSAGE_TO_RESUME_UPDATE = "/wear-mobile-resume-update"
        const val WEAR_MOBILE_MESSAGE_TO_NO_UPDATE = "/wear-mobile-no-update"

        /**
         * These are the values ListenerServiceFromWear writes under "message" when it relays wear
         * commands.
         */
        const val MOBILE_MOBILE_MESSAGE_TO_RESUME_PAUSE = "/mobile-mobile-resume-pause"
        const val MOBILE_MOBILE_MESSAGE_TO_RESET = "/mobile-mobile-reset"
        const val MOBILE_MOBILE_MESSAGE_TO_RESUME_UPDATE = "/mobile-mobile-resume-update"
        const val MOBILE_MOBILE_MESSAGE_TO_NO_UPDATE = "/mobile-mobile-no-update"
    }

    /**
     * Stays false until setAvailable(true), so by default nothing is sent.
     */
    private var isAvailable = false
    // only every second update is sent to the wear app
    private var filterCounter: Int = 0
    fun setAvailable(available: Boolean) {
        isAvailable = available
    }

    fun updateWearApp(
        googleApiClient: GoogleApiClient?,
        acceleration: FloatArray,
        max: String,
        average: String,
        scale: String
    ) {

        if (!isAvailable) return

        // Trace: the first call makes 1 and returns, and the second makes 2, sends and resets to
        // 0. So calls 2, 4, 6 and so on are sent.
        filterCounter++
        if (filterCounter <= 1) return
        filterCounter = 0
        val dataMap = PutDataMapRequest.create("/data")
        // acceleration needs at least four entries: 0 to 2 are the axes and 3 is the total. The
        // format uses grouping and a trailing space, so 1234.5 becomes "X: 1,234.50 ".
        dataMap.dataMap.putString("x", "X: " + String.format(Locale.ENGLISH, "%1$,.2f ", acceleration[0]))
        dataMap.dataMap.putString("y", "Y: " + String.format(Locale.ENGLISH, "%1$,.2f ", acceleration[1]))
        dataMap.dataMap.putString("z", "Z: " + String.format(Locale.ENGLISH, "%1$,.2f ", acceleration[2]))

        // A total below 0.01, including any negative value, is sent as "0.00 ", while -0.5 would
        // otherwise show as "-0.50 ".
        if (acceleration[3] >= 0.01) {
            val total = String.format(Locale.ENGLISH, "%1$,.2f ", acceleration[3])
            dataMap.dataMap.putString("total", total)
        } else {
            val total = String.format(Locale.ENGLISH, "%1$,.2f ", 0f)
            dataMap.dataMap.putString("total", total)
        }

        // scale, max and average are sent as given, without formatting.
        dataMap.dataMap.putString("scale", scale)
        dataMap.dataMap.putString("max", max)
        dataMap.dataMap.putString("average", average)
        dataMap.dataMap.putLong("time", System.currentTimeMillis())
        Wearable.DataApi.putDataItem(googleApiClient, dataMap.asPutDataRequest())

    }

    /**
     * Uses the same "/data" path and "message" key as the readings, but is not thinned by
     * filterCounter.
     */
    fun sendInfoToWearApp(googleApiClient: GoogleApiClient?, data: String) {
        if (!isAvailable) return

        val dataMap = PutDataMapRequest.create("/data")

        dataMap.dataMap.putString("message", data)
        dataMap.dataMap.putLong("time", System.currentTimeMillis())
        Wearable.DataApi.putDataItem(googleApiClient, dataMap.asPutDataRequest())
    }
}
