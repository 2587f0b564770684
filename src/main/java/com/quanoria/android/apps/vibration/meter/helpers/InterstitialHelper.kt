/*
 * Shows an interstitial ad only after enough qualifying calls. checkInterstitialCounter keeps two
 * counters in the default SharedPreferences. When both pass their limits, loadInterstitial shows a
 * non-cancelable progress dialog, requests the ad and starts a 20-second timer. The first of three
 * events closes the dialog: the ad loading, the load failing or the timer firing. The shared
 * canceled flag keeps an ad that arrives after the timeout from showing.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.preference.PreferenceManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import java.util.Timer
import java.util.TimerTask

class InterstitialHelper(
    val context: Context,
    private val timesToShow: Int,
    private val timesToStartCounting: Int,
    private val interstitialAdUnit: String,
    private val loadingAdText: String) {

    private var interstitialAd: InterstitialAd? = null
    private var progressDialog: ProgressDialog? = null
    private var timeoutTimer: Timer? = null
    /**
     * Set by the timeout on the timer's thread and read in onAdLoaded, where a late ad clears it
     * instead of showing.
     */
    var canceled: Boolean = false
    private val PREFS_INTERSTITIAL_START_COUNTING_COUNTER = "interstitial_start_counting_counter"
    private val PREFS_INTERSTITIAL_COUNTER = "interstitial_counter"


    private fun isOnline(): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        return netInfo != null && netInfo.isConnectedOrConnecting
    }

    /**
     * Counts only while online. With timesToStartCounting 3 and timesToShow 2, calls one and two
     * only raise the first counter. Call three caps that counter at 3 and makes the second counter
     * 1. Call four makes it 2, resets it to 0 and loads an ad, so every second call after that
     * brings an ad.
     */
    fun checkInterstitialCounter() {
        if (isOnline()) {
            val settings = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = settings.edit()
            var startCountingCounter = settings.getInt(PREFS_INTERSTITIAL_START_COUNTING_COUNTER, 0)
            editor.putInt(PREFS_INTERSTITIAL_START_COUNTING_COUNTER, ++startCountingCounter)
            editor.apply()
            if (startCountingCounter >= timesToStartCounting) {
                editor.putInt(PREFS_INTERSTITIAL_START_COUNTING_COUNTER, timesToStartCounting)
                var counter = settings.getInt(PREFS_INTERSTITIAL_COUNTER, 0)
                editor.putInt(PREFS_INTERSTITIAL_COUNTER, ++counter)
                editor.apply()
                if (counter >= timesToShow) {
                    resetCounter(editor)
                    loadInterstitial()

                }
            }
        }
    }


    private fun resetCounter(editor: SharedPreferences.Editor) {
        editor.putInt(PREFS_INTERSTITIAL_COUNTER, 0)
        // commit writes the reset synchronously, before the ad request starts.
        editor.commit()
    }


    private fun loadInterstitial() {
        canceled = false
        interstitialAd = InterstitialAd(context)
        interstitialAd?.adUnitId = interstitialAdUnit
        interstitialAd?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                timeoutTimer?.cancel()
                timeoutTimer = null
                hideLoader()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                if (!canceled) {
                    if (timeoutTimer != null) {
                        timeoutTimer?.cancel()
                        timeoutTimer = null
                    }
                    hideLoader()
                    showInterstitial()
                } else {
                    canceled = false
                }
            }
        }

        // Give up waiting for the ad after 20 seconds
        timeoutTimer = Timer()
        timeoutTimer?.schedule(object : TimerTask() {
            // Runs on the timer's own thread, so the dialog is closed through runOnUiThread, and
            // the cast requires context to be an Activity.
            override fun run() {
                canceled = true
                (context as Activity).runOnUiThread { hideLoader() }
            }
        }, 20000)

        val adRequest = AdRequest.Builder().build()
        showLoader()
        interstitialAd?.loadAd(adRequest)
    }


    private fun showInterstitial() {
        interstitialAd?.show()
    }


    /**
     * Any exception while building or showing the dialog is ignored, so the ad may load with no
     * loader on screen.
     */
    private fun showLoader() {
        try {
            progressDialog = ProgressDialog(context)
            progressDialog?.setMessage(loadingAdText)
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        } catch (ex: Exception) {

        }

    }


    fun hideLoader() {
        if (progressDialog != null) {
            try {
                progressDialog?.hide()
                progressDialog?.dismiss()
            } catch (ex: Exception) {

            }

        }
    }


}
