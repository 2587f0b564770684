/*
 * Holds the details screen's chart settings and the samples read from one file. chartState starts
 * from the state saved in local storage. Each toggle copies it with one field flipped and passes
 * the copy through updateChartState, which publishes it and saves it. Four derived flows map
 * chartState through the axis and zoom transforms. reloadData reads the file named by the "file"
 * entry of the SavedStateHandle into fileState. The two share methods build an intent, wrap it in
 * a chooser and send it on intentEvents.
 */
package com.quanoria.android.apps.vibration.meter.ui.details

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.DetailsViewModel
import base.XAxisTransform
import base.YAxisTransform
import base.ZAxisTransform
import base.ZoomTransform
import cloud.CloudStorage
import com.quanoria.android.apps.vibration.meter.R
import com.quanoria.android.apps.vibration.meter.model.data.ChartMode
import com.quanoria.android.apps.vibration.meter.model.data.ChartState
import com.quanoria.android.apps.vibration.meter.model.data.Sample
import flows.mapState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import repository.SampleRepository
import share.ProductCatalog
import share.ShareData
import share.ShareHelper
import storage.LocalStorage
import storage.PhotoSaver
import java.io.File
import javax.inject.Inject

/**
 * Responsible for holding the state of the data analysis.
 */
class DetailsViewModelImpl @Inject constructor(
    private val stateHandle: SavedStateHandle,
    private val repository: SampleRepository,
    private val localStorage: LocalStorage,
    private val shareHelper: ProductCatalog,
    private val cloudStorage: CloudStorage,
    private val photoSaver: PhotoSaver,
) : DetailsViewModel() {

    /**
     * null means no read has finished yet; otherwise it holds the repository's list of samples or
     * its failure.
     */
    private val fileState = MutableStateFlow<Result<List<Sample>>?>(null)
    /**
     * Loaded once at construction, so the last saved chart settings return when the screen
     * reopens.
     */
    private val chartState = MutableStateFlow(localStorage.loadChartState())

    /**
     * Bound to viewModelScope, so these mappings stop when the view model is cleared.
     */
    private val xAxisData = mapState(viewModelScope, chartState, XAxisTransform)
    private val yAxisData = mapState(viewModelScope, chartState, YAxisTransform)
    private val zAxisData = mapState(viewModelScope, chartState, ZAxisTransform)
    private val zoomData = mapState(viewModelScope, chartState, ZoomTransform)

    override val state
        get() = chartState
    override val fileStateFlow: StateFlow<Result<List<Sample>>?>
        get() {
            return fileState
        }

    override val xAxisFlow
        get() = xAxisData

    override val yAxisFlow
        get() = yAxisData

    override val zAxisFlow
        get() = zAxisData

    override val zoomFlow
        get() = zoomData

    override fun toggleXAxis() {
        // Valid only while mode is ChartMode.Acceleration, since the cast throws for any other
        // mode; e.g. xAxis true becomes false and every other field is copied unchanged.
        chartState.value.let { state ->
            updateChartState(
                newState = state.copy(
                    mode = (state.mode as ChartMode.Acceleration).let { mode ->
                        mode.copy(xAxis = !mode.xAxis)
                    }
                )
            )
        }
    }

    override fun toggleYAxis() {
        chartState.value.let { state ->
            updateChartState(
                newState = state.copy(
                    mode = (state.mode as ChartMode.Acceleration).let { mode ->
                        mode.copy(yAxis = !mode.yAxis)
                    }
                )
            )
        }
    }

    override fun toggleZAxis() {
        chartState.value.let { state ->
            updateChartState(
                newState = state.copy(
                    mode = (state.mode as ChartMode.Acceleration).let { mode ->
                        mode.copy(zAxis = !mode.zAxis)
                    }
                )
            )
        }
    }

    /**
     * Flips only isZoomed and leaves mode untouched, so it does not depend on the chart mode.
     */
    override fun toggleZoom() {
        chartState.value.let { state ->
            updateChartState(
                newState = state.copy(
                    isZoomed = !state.isZoomed
                )
            )
        }
    }

    /**
     * Updates the chart state and persists it
     */
    fun updateChartState(newState: ChartState) {
        // Publishing first makes collectors such as the chart redraw; saving afterwards lets the
        // next constructor start from this state.
        chartState.update { newState }
        localStorage.saveChartState(newState)
    }

    /**
     * Reloads data from the file
     */
    override fun reloadData() {
        launchSafely {
            // The "file" entry must be present in the saved state, or requireNotNull throws inside
            // launchSafely and nothing is read.
            val file = requireNotNull(stateHandle.get<File>("file"))

            // The new read result replaces any earlier one, success or failure alike.
            fileState.update {
                repository.readSamples(file)
            }
        }
    }

    override fun shareBitmap(bitmap: Bitmap) {
        launchSafely {
            val photoResult = photoSaver.savePhoto(bitmap)
            // Both branches test the same result, so success opens the share chooser and failure
            // shows the save error.
            if (photoResult.isSuccess) {
                val photoFile = photoResult.getOrThrow()
                val helper = shareHelper as ShareHelper
                val title = (helper.contextHolder.value as Context).getString(R.string.shockData)
                // No URL is passed for a photo, so the share carries only the saved JPEG file.
                val shareData = ShareData("image/jpeg", title, null, photoFile, helper)
                val intent = Intent()
                shareData.applyTo(intent)
                val chooser = Intent.createChooser(intent, helper.context.getString(R.string.chooser))
                sendEvent(intentEvents, chooser)
            }
            photoResult.exceptionOrNull()?.let {
                showError(getString(R.string.failedToSavedSnapshot), it)
            }
        }
    }

    override fun shareCsvData() {
        launchSafely {
            val file = requireNotNull(stateHandle.get<File>("file"))
            // Without a "cloudFileName" entry the URL stays null and only the local CSV file is
            // shared.
            val url: String? = stateHandle.get<String>("cloudFileName")?.let {
                cloudStorage.getShareUrl(it)
            }
            val helper = shareHelper as ShareHelper
            val title = (helper.contextHolder.value as Context).getString(R.string.shockData)
            val shareData = ShareData("text/comma-separated-values", title, url, file, helper)
            val intent = Intent()
            shareData.applyTo(intent)
            val chooser = Intent.createChooser(intent, helper.context.getString(R.string.chooser))
            // The chooser is emitted as an event and not started here, since starting an activity
            // needs the UI side.
            sendEvent(intentEvents, chooser)
        }
    }
}
