/*
 * Wraps three callback-based AdvertViewer calls as suspend functions; each suspends the caller
 * until the viewer invokes its callback, then returns what the callback passed.
 */
@file:JvmName("AdvertViewerExtensions")
@file:Keep

package com.quanoria.android.apps.ads.lib.android.main

import androidx.annotation.Keep
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import o5.AdvertViewer

suspend fun AdvertViewer.hideAdsForDurationIfNeeded(force: Boolean = true): Boolean {
    // Resumes with the flag the hideAds callback reports; if the caller was cancelled meanwhile,
    // the later resume is ignored.
    return suspendCancellableCoroutine { continuation ->
        hideAds(
            callback = { hidden ->
                continuation.resume(hidden)
            },
            force = force
        )
    }

}

suspend fun AdvertViewer.showInterstitialAdIfNeeded(placement: String? = null, timeInMillis: Int? = null) {
    // Returns only after the callback fires, so code placed after this call runs once the
    // interstitial step has finished.
    return suspendCancellableCoroutine { continuation ->
        showInterstitial(
            placement = placement,
            timeInMillis = timeInMillis,
            callback = {
                continuation.resume(Unit)
            }
        )
    }

}

suspend fun AdvertViewer.unlockFeatureIfNeeded(feature: String? = null, useDialog: Boolean = true, allowReward: Boolean = true): Boolean {
    // Whatever Boolean the unlockFeature callback passes is returned unchanged.
    return suspendCancellableCoroutine { continuation ->
        unlockFeature(
            feature = feature,
            useDialog = useDialog,
            allowReward = allowReward,
            callback = { result ->
                continuation.resume(result)
            }
        )
    }

}
