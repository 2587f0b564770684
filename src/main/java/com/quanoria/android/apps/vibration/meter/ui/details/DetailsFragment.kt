/*
 * Shows one recorded sample file as a chart that can be switched between axes, zoomed, captured as
 * an image or shared as CSV. The view inflates a data-bound layout, attaches a
 * DetailsViewModelImpl to it, and gives the chart view to ChartManager. Button and menu clicks go
 * through handleClick, which runs the interstitial ad check, logs an analytics event and then
 * calls one view-model action. setupViews feeds the view model's chart state and file result into
 * the chart manager. The binding exists only between onCreateView and clearBinding, and both
 * dataBinding and viewModel throw outside that window.
 */
package com.quanoria.android.apps.vibration.meter.ui.details

import ads.AdvertViewer
import analytics.FirebaseManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import base.BaseFragment
import base.DetailsViewModel
import chart.ChartManager
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import com.quanoria.android.apps.vibration.meter.databinding.FragmentDetailsBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import screenshot.ScreenshotGenerator
import topbar.TopBarConfig

/**
 * Details fragment is responsible for showing the data from the file.
 * The data can be further analysed.
 */
class DetailsFragment :
    BaseFragment<DetailsViewModel>() {
    @Inject
    lateinit var chartManager: ChartManager

    @Inject
    lateinit var advertViewer: AdvertViewer

    @Inject
    lateinit var screenshotGenerator: ScreenshotGenerator

    /**
     * Set in onCreateView and reset to null in clearBinding, so it is non-null only while the view
     * exists.
     */
    private var binding: FragmentDetailsBinding? = null

    private val dataBinding: FragmentDetailsBinding
        get() {
            // Throws IllegalArgumentException when read before onCreateView or after clearBinding.
            return requireNotNull(binding)
        }

    override val viewModel: DetailsViewModel
        get() {
            // Reads the instance stored on the binding in onCreateView, so it shares the binding's
            // lifetime.
            return requireNotNull(dataBinding.viewModel)
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val newBinding = FragmentDetailsBinding.inflate(inflater, container, false)
        // ViewModelProvider(this) scopes the view model to the fragment, so a recreated view gets
        // the same instance back.
        newBinding.viewModel = ViewModelProvider(this)[DetailsViewModelImpl::class.java]
        // Using the view's lifecycle stops layout bindings from updating a destroyed view.
        newBinding.lifecycleOwner = viewLifecycleOwner
        binding = newBinding

        return dataBinding.root
    }

    override fun getTopBarConfig(): TopBarConfig {
        return TopBarConfig.Titled(
            title = "DetailsView",
            menu = R.menu.details_menu,
        )
    }

    override fun handleClick(id: Int) {
        // The coroutine is cancelled with the view; the ad call comes before any id is matched, so
        // every click passes through it, including an id matching no branch.
        viewLifecycleOwner.lifecycleScope.launch {
            advertViewer.showInterstitialAdIfNeeded()

            if (id == R.id.xButton) {
                FirebaseManager.log(
                    type = FirebaseManager.Type.CLICK,
                    event = "DetailsPlotXClick"
                )
                viewModel.toggleXAxis()
            } else if (id == R.id.yButton) {
                FirebaseManager.log(
                    type = FirebaseManager.Type.CLICK,
                    event = "DetailsPlotYClick"
                )
                viewModel.toggleYAxis()
            } else if (id == R.id.zButton) {
                FirebaseManager.log(
                    type = FirebaseManager.Type.CLICK,
                    event = "DetailsPlotZClick"
                )
                viewModel.toggleZAxis()
            } else if (id == R.id.zoomButton) {
                FirebaseManager.log(
                    type = FirebaseManager.Type.CLICK,
                    event = "DetailsZoomClick"
                )
                viewModel.toggleZoom()
            } else if (id == R.id.detailedMenuPhoto) {
                FirebaseManager.log(
                    type = FirebaseManager.Type.CLICK,
                    event = "DetailsScreenshotClick"
                )
                val container = dataBinding.rootContainer
                // Adds extra pixels below the chart so the capture does not cut its lower edge.
                val plotOffset = 8
                // Capture height is the chart's top offset plus its height plus the margin, e.g. y
                // 120.4 → 120, + 600 + 8 = 728 px.
                val chartHeightPx =
                    dataBinding.chart.y.toInt() + dataBinding.chart.height + plotOffset
                val photo = screenshotGenerator.capture(container, chartHeightPx)
                viewModel.shareBitmap(photo)
            } else if (id == R.id.detailedMenuShare) {
                FirebaseManager.log(
                    type = FirebaseManager.Type.CLICK,
                    event = "DetailsShareClick"
                )
                viewModel.shareCsvData()
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // Only the four axis and zoom buttons are wired here; this fragment receives their clicks.
        dataBinding.xButton.setOnClickListener(this)
        dataBinding.yButton.setOnClickListener(this)
        dataBinding.zButton.setOnClickListener(this)
        dataBinding.zoomButton.setOnClickListener(this)

        // Setup takes the current state snapshot, so the chart is configured before the first
        // collection arrives.
        chartManager.setup(dataBinding.chart, viewModel.state.value, showFFT = true)

        collectFlow(viewModel.state) { state ->
            chartManager.update(state)
        }
        collectFlow(viewModel.fileStateFlow) { result ->
            chartManager.setSampleCount(result?.getOrNull()?.size ?: 0)
            chartManager.setData(result?.getOrNull())
        }
    }

    override fun clearBinding() {
        binding = null
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
