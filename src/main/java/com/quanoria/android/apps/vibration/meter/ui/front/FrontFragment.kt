/*
 * Shows the live vibration readout screen: the layout binding carries the FrontViewModel, and
 * onClick turns toolbar and button clicks into view model, dialog and screenshot actions.
 * setupViews feeds the view model's flows (intensity scale, time window, UI state, chart settings)
 * into the two chart managers, the scale adapter and refreshSpeedReadout. refreshSpeedReadout
 * draws the acceleration magnitude, the highlighted scale row, the chart entries and the intensity
 * indicator. The binding exists only between onCreateView and releaseBinding, and getViewModel
 * reads the view model from it, so both may only be used in that window.
 */
package com.quanoria.android.apps.vibration.meter.ui.front

import ads.AdvertViewer
import analytics.FirebaseManager
import android.graphics.Bitmap
import android.os.Bundle
import android.text.style.RelativeSizeSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withStarted
import androidx.recyclerview.widget.LinearLayoutManager
import charts.ChartManager
import charts.IntensityChartManager
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import databinding.FragmentFrontBinding
import dialogs.Analytics
import formatting.DataFormatter
import intensity.findLevel
import intensity.findLevelIndex
import javax.inject.Inject
import kotlinx.coroutines.launch
import listeners.TextLongClickListener
import measurement.ActiveMeasurement
import permissions.NotificationPermissionHandler
import screen.ScreenConfig
import screen.ScreenMode
import screens.BaseFragment
import screens.FrontViewModel
import screens.IntensityScaleAdapter
import screenshot.ScreenshotGenerator
import state.FrontUiState
import state.IntensityIndicatorState
import storage.LocalStorage

class FrontFragment : BaseFragment<FrontViewModel>() {

    override fun createScreenConfig(): ScreenConfig {
        return ScreenConfig.WithMenu("FrontView", R.menu.front_menu, ScreenMode.SmallScreenPortrait)
    }

    /**
     * Every click starts a coroutine in the view's lifecycle scope and calls the interstitial ad
     * helper before the action. An id not listed below still runs that ad step, then does nothing.
     */
    override fun onClick(id: Int) {
        viewLifecycleOwner.lifecycleScope.launch {
            advertViewer.showInterstitialAdIfNeeded()
            when (id) {
                R.id.frontMenuInfo -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontInfoClick")
                    getViewModel().showInfo()
                }
                R.id.frontMenuReset -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontResetClick")
                    dialogManager.showResetDialogs()
                }
                R.id.frontMenuSave -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontSaveClick")
                    getViewModel().saveMeasurement()
                }
                R.id.takePhotoButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontScreenshotClick")
                    val targetView: ConstraintLayout = binding.rootContainer
                    // Cut the screenshot just below the chart
                    val cutoffBottom = binding.chart.height + binding.chart.y.toInt() + 8
                    val screenshot: Bitmap = screenshotGenerator.createScreenshot(targetView, cutoffBottom)
                    getViewModel().shareScreenshot(screenshot)
                }
                R.id.xButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontPlotXClick")
                    getViewModel().selectAxisX()
                }
                R.id.yButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontPlotYClick")
                    getViewModel().selectAxisY()
                }
                R.id.zButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontPlotZClick")
                    getViewModel().selectAxisZ()
                }
                R.id.zoomButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontZoomClick")
                    getViewModel().toggleZoom()
                }
                R.id.playPauseButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontPlayClick")
                    // This inner coroutine runs in the fragment's own scope rather than the
                    // view's. togglePlayback runs only after ensureNotificationPermission has
                    // returned.
                    this@FrontFragment.lifecycleScope.launch {
                        notificationPermissionHandler.ensureNotificationPermission()
                        getViewModel().togglePlayback()
                    }
                }
                R.id.bottomChartToggle -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.UserAction, "FrontToggleChartClick")
                    getViewModel().toggleBottomChart()
                }
            }
        }
    }

    @Inject
    lateinit var chartManager: ChartManager

    @Inject
    lateinit var advertViewer: AdvertViewer

    @Inject
    lateinit var intensityChartManager: IntensityChartManager

    @Inject
    lateinit var dialogManager: Analytics

    @Inject
    lateinit var localStorage: LocalStorage

    val intensityScaleAdapter = IntensityScaleAdapter()

    @Inject
    lateinit var notificationPermissionHandler: NotificationPermissionHandler

    @Inject
    lateinit var dataFormatter: DataFormatter

    @Inject
    lateinit var screenshotGenerator: ScreenshotGenerator

    /**
     * Null before onCreateView and after releaseBinding. Reading binding at those times makes
     * requireNotNull throw IllegalArgumentException.
     */
    var bindingOrNull: FragmentFrontBinding? = null

    val binding: FragmentFrontBinding
        get() = requireNotNull(bindingOrNull)

    /**
     * Read from storage only once per fragment instance. The indicator uses it only until the
     * adapter receives a scale from the flow.
     */
    val defaultIntensityScale by lazy {
        localStorage.getIntensityScale()
    }

    /**
     * The view model comes from the binding, so this throws whenever bindingOrNull is null.
     */
    override fun getViewModel(): FrontViewModel {
        return requireNotNull(binding.viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val b = FragmentFrontBinding.inflate(inflater, container, false)
        // ViewModelProvider(this) scopes the view model to the fragment, so it outlives a
        // recreated view. The binding's lifecycle owner is the view's, so bindings in the layout
        // stop with the view.
        b.viewModel = ViewModelProvider(this)[FrontViewModelImpl::class.java]
        b.lifecycleOwner = viewLifecycleOwner
        bindingOrNull = b
        return binding.root
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        val b = binding
        b.playPauseButton.setOnClickListener(this)
        b.xButton.setOnClickListener(this)
        b.yButton.setOnClickListener(this)
        b.zButton.setOnClickListener(this)
        b.zoomButton.setOnClickListener(this)
        b.takePhotoButton.setOnClickListener(this)
        b.bottomChartToggle.setOnClickListener(this)

        // Intensity recycler view
        b.intensityScaleRecyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = intensityScaleAdapter
        }
        collectFlow(getViewModel().intensityScale) { scale ->
            intensityScaleAdapter.intensityScale = scale
            // The whole scale object is replaced, so every row is rebound. selectedIndex is left
            // as it was.
            intensityScaleAdapter.notifyDataSetChanged()
        }

        // Bind data to UI:
        collectFlow(getViewModel().timeWindow) { timeWindow ->
            intensityChartManager.setTimeWindow(timeWindow)
        }

        // Both managers are set up from the flows' current values. Later settings changes arrive
        // through the chartSettings collector below.
        chartManager.setup(
            binding.chart,
            getViewModel().chartSettings.value,
            false
        )
        intensityChartManager.setup(
            binding.intensityChart,
            getViewModel().chartSettings.value,
            getViewModel().intensityScale.value,
            getViewModel().timeWindow.value
        )

        // Render the current state once the fragment is started
        lifecycleScope.launch {
            lifecycle.withStarted {
                refreshSpeedReadout(getViewModel().uiState.value)
            }
        }

        // Each new UI state is rendered. States handled while the fragment is below STARTED draw
        // nothing because of the guard in refreshSpeedReadout, and the one-off render above covers
        // the state at start.
        collectFlow(getViewModel().uiState) { uiState ->
            refreshSpeedReadout(uiState)
        }

        collectFlow(getViewModel().chartSettings) { settings ->
            chartManager.updateSettings(settings)
            intensityChartManager.updateSettings(settings)
        }

        // The same long-click listener type is attached to each of the four readout views. Each
        // listener gets its own view and this fragment.
        arrayOf(
            binding.maxTextView,
            binding.timeTextView,
            binding.averageTextView,
            binding.accelerationTextView
        ).forEach { view ->
            view.setOnLongClickListener(TextLongClickListener(view, this@FrontFragment))
        }

        // Gives the dialog manager the reset and save-before-reset actions. showResetDialogs in
        // onClick depends on this having run.
        dialogManager.setup(
            { getViewModel().resetData() },
            { getViewModel().saveBeforeReset() }
        )

        // "a" with a small subscript "MAX"
        binding.maxLabelTextView.setText(
            buildSpannedString {
                append("a")
                // "MAX" is both subscripted and drawn at half size next to the full-size "a".
                inSpans(SubscriptSpan()) {
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append("MAX")
                    }
                }
            },
            TextView.BufferType.SPANNABLE
        )
    }

    override fun onPause() {
        super.onPause()
        // Clears the main chart on pause. The next render passes the measurement's entries again.
        chartManager.updateData(null)
    }

    override fun releaseBinding() {
        // After this, binding and getViewModel throw until onCreateView runs again.
        bindingOrNull = null
    }

    fun refreshSpeedReadout(uiState: FrontUiState) {
        // Renders nothing below STARTED, so calls from early flow emissions are ignored.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val chartData = uiState.measurement as? ActiveMeasurement
            // Uses the latest sample's magnitude. It falls back to 0.0 when the measurement is not
            // an ActiveMeasurement or has no sample.
            val acceleration = chartData?.latestSample()?.acceleration?.magnitude() ?: 0.0
            binding.accelerationTextView.setText(
                buildSpannedString {
                    // The value gets two decimals, e.g. 9.81. The unit is drawn at half size and
                    // its "2" at 0.75 of that, which is 0.375 of the base size.
                    append(dataFormatter.formatValue(acceleration, 2))
                    inSpans(RelativeSizeSpan(0.5f)) {
                        append(" m/s")
                        inSpans(SuperscriptSpan()) {
                            inSpans(RelativeSizeSpan(0.75f)) {
                                append("2")
                            }
                        }
                    }
                },
                TextView.BufferType.SPANNABLE
            )
            // The row highlight is updated only while the scale list is shown and a scale has
            // arrived from the flow.
            if (binding.intensityScaleRecyclerView.isVisible) {
                intensityScaleAdapter.intensityScale?.let { scale ->
                    val index = findLevelIndex(scale, acceleration, false)
                    intensityScaleAdapter.apply {
                        val previous = selectedIndex
                        selectedIndex = index
                        // Only the two changed rows are refreshed, with a Unit payload. For
                        // example, moving from row 2 to row 3 rebinds rows 3 and 2; an unchanged
                        // index triggers nothing.
                        if (previous != index) {
                            notifyItemChanged(index, Unit)
                            notifyItemChanged(previous, Unit)
                        }
                    }
                }
            }
            chartManager.updateData(chartData?.entries)
            intensityChartManager.setNoData(chartData == null)
            // Uses the stored default scale until the flow has delivered one, so the indicator
            // shows a level even before the adapter has a scale.
            val level = findLevel(intensityScaleAdapter.intensityScale ?: defaultIntensityScale, acceleration)
            binding.intensityIndicator.setState(
                IntensityIndicatorState(level.name, level.description, true)
            )
            // Applies the indicator's pending binding now instead of on the next frame.
            binding.intensityIndicator.executePendingBindings()
        }
    }
}
