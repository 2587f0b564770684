/*
 * Keeps at most one view of type g_2 in adContainer and works out its state from that child's
 * Boolean tag: no tag means Loading, true means Loaded and false means FailedToLoad. c() reads the
 * ads-enabled flag from the AdsProvider config. When ads are enabled, it builds, sizes and adds a
 * view and sends a request, or it retries a failed one. When they are disabled, it tears the view
 * down and empties the container. onLoadResult writes the tag after each result. The lifecycle
 * callbacks forward to the view, and b() also passes the holder to onDispose.
 */
package com.quanoria.android.apps.ads.lib.android.banner

import adbanner.BannerAdListener
import adbanner.BannerHolder
import adconfig.AdsConfig
import adlogging.AdsLogger
import adprovider.AdsProvider
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.get
import androidx.fragment.app.x_2
import androidx.lifecycle.h_2
import androidx.lifecycle.v_2
import h8.a_2
import h8.f_2
import h8.g_2

/**
 * Holds a single banner ad view inside [adContainer] and forwards the
 * activity lifecycle events to it.
 */
internal class BannerHolderImpl(
    private val activity: x_2,
    private val fullWidth: Boolean,
    private val adContainer: RelativeLayout,
    private val onDispose: (BannerHolder) -> Unit,
) : BannerHolder, h_2 {

    companion object {
        fun onLoadResult(impl: BannerHolderImpl, error: a_2?) {
            if (error != null) AdsLogger.logAdError("BannerAd", true, error, null)

            // A successful load stores true and a failed one stores false, and adState() maps
            // these tags to Loaded and FailedToLoad.
            impl.adState().view?.tag = error == null
        }
    }

    private val adListener = BannerAdListener(this)

    init {
        // The holder is passed to activity.v.a here, and b() later passes the same holder to
        // activity.v.c.
        activity.v.a(this)
    }

    sealed interface AdState {
        object Empty : AdState

        data class Loading(val adView: g_2) : AdState

        data class Loaded(val adView: g_2) : AdState

        data class FailedToLoad(val adView: g_2) : AdState

        val view: g_2?
            get() = when (this) {
                Empty -> null
                is Loaded -> adView
                is FailedToLoad -> adView
                is Loading -> adView
            }
    }

    override fun f() {}
    override fun g(owner: v_2) {
        adState().view?.c()
    }

    override fun j() {}
    override fun a(owner: v_2) {
        adState().view?.d()
    }

    override fun b(owner: v_2) {
        adState().view?.a()
        activity.v.c(this)
        onDispose(this)
    }
    override fun i(owner: v_2) {
        c()
    }

    override fun c() {
        when ((AdsProvider.config() as AdsConfig).adsEnabled()) {
            true -> when (val adState = adState()) {
                AdState.Empty -> {
                    val adView = g_2(activity)

                    // The width is in dp and comes from the activity's configuration.
                    val width = activity.resources.configuration.screenWidthDp
                    val resources = (activity.applicationContext ?: activity).resources
                    val displayMetrics = resources?.displayMetrics
                    // The height is in dp. For example, 2400 px at density 3.0 gives 800. It is -1
                    // when the resources, metrics or configuration are missing.
                    val screenHeight =
                        if (resources != null && displayMetrics != null && resources.configuration != null) {
                            Math.round(displayMetrics.heightPixels / displayMetrics.density)
                        } else {
                            -1
                        }
                    // The -1 case falls back to the fixed size f_2.j.
                    val adSize: f_2 = if (screenHeight == -1) {
                        f_2.j
                    } else {
                        // height capped at 15% of the screen height and 90dp, never below 50dp
                        val maxHeight = Math.min(90, Math.round(screenHeight * 0.15f))
                        // The height scales with the width inside each width band. For example,
                        // width 700 gives round(700/728*90) = 87, and width 411 gives round(64.2)
                        // = 64. The result is then clamped between 50 and maxHeight (90 on an
                        // 800dp screen).
                        val height = when {
                            width > 655 -> Math.round(width / 728.0f * 90.0f)
                            width > 632 -> 81
                            width > 526 -> Math.round(width / 468.0f * 60.0f)
                            width > 432 -> 68
                            else -> Math.round(width / 320.0f * 50.0f)
                        }
                        f_2(width, Math.max(Math.min(height, maxHeight), 50))
                    }
                    adSize.d = true

                    adView.setAdSize(adSize)
                    adView.setAdUnitId((AdsProvider.config() as AdsConfig).bannerAdUnitId())
                    adView.setAdListener(adListener)

                    adContainer.layoutParams.also {
                        // With fullWidth the container height comes from adSize.a(activity), and
                        // otherwise the container wraps its content.
                        it.height = if (fullWidth) adSize.a(activity)
                        else ViewGroup.LayoutParams.WRAP_CONTENT
                        it.width = ViewGroup.LayoutParams.MATCH_PARENT
                        adContainer.layoutParams = it
                    }
                    adContainer.gravity = Gravity.CENTER
                    adContainer.addView(adView)

                    adView.b(AdsProvider.adRequest())
                }

                is AdState.FailedToLoad -> {
                    // Clearing the tag moves the state back to Loading, so further c() calls fall
                    // into the else branch until the next result arrives.
                    adState.adView.tag = null
                    adState.adView.b(AdsProvider.adRequest())
                }

                else -> {}
            }

            else -> {
                // When ads are disabled, the view gets a() called on it and is removed, and the
                // container collapses to its content.
                adState().view?.a()
                adContainer.removeAllViews()
                adContainer.layoutParams.also {
                    it.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    it.width = ViewGroup.LayoutParams.MATCH_PARENT
                    adContainer.layoutParams = it
                }
            }
        }
    }

    fun adState(): AdState {
        // Only a single child counts. An empty container, more than one child or a child that is
        // not g_2 all read as Empty.
        val adView = if (adContainer.childCount > 0) adContainer.get(0)
            .takeIf { 1 >= adContainer.childCount } else null
        return when (adView) {
            null -> AdState.Empty
            is g_2 -> when (adView.tag as? Boolean) {
                true -> AdState.Loaded(adView)
                false -> AdState.FailedToLoad(adView)
                null -> AdState.Loading(adView)
            }
            else -> AdState.Empty
        }
    }
}
