package com.quanoria.android.apps.vibration.meter.ui.history

import android.content.Context
import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.quanoria.android.apps.vibration.meter.R
import encoding.PathEncoder
import files.FileStore
import flows.mapState
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.SavedVibrationData
import preferences.Preferences
import sharing.ShareData
import sharing.ShareHelper
import sharing.ShareHelperImpl
import storage.DataManager
import viewmodel.BaseViewModel
import viewmodel.UiStateMapper

/**
 * View model of the history screen.
 *
 * This class manages fetching historical data, handling user actions like deletion
 * and sharing, and synchronizing data.
 *
 * @property dataManager Manager for vibration data storage.
 * @property shareHelper Helper for sharing data to external apps.
 * @property fileStore Helper for file operations and exports.
 * @property pathEncoder Helper for encoding file paths.
 * @property preferences User preferences.
 */
class HistoryViewModelImpl(
    private val dataManager: DataManager,
    private val shareHelper: ShareHelper,
    private val fileStore: FileStore,
    private val pathEncoder: PathEncoder,
    private val preferences: Preferences,
) : BaseViewModel(), DataManager.Listener {
    /**
     * Null means the data has not been loaded yet, which differs from an empty list meaning
     * nothing is saved.
     */
    private val dataFlow = MutableStateFlow<List<SavedVibrationData>?>(null)
    /**
     * The UI state is recomputed from dataFlow through the mapper, so writing dataFlow is enough
     * to refresh the screen.
     */
    override val uiState = mapState(viewModelScope, dataFlow, UiStateMapper(this))

    override val loading = MutableStateFlow(false)
    override val events = MutableSharedFlow<Pair<File, String?>>()

    override fun loadData() {
        launch {
            dataFlow.value = dataManager.getSavedVibrationData()
        }
    }

    override fun startListening() {
        // Start listening for DataManager updates
        dataManager.addListener(this)
    }

    override fun refreshData() {
        launch {
            dataFlow.value = dataManager.getSavedVibrationData()
        }
    }

    override fun stopListening() {
        // Stop listening for DataManager updates
        dataManager.removeListener(this)
    }

    override fun deleteAllSavedVibrationData() {
        launch {
            // Request deletion of all data
            val result = dataManager.deleteAllData()
            val e = result.exceptionOrNull()
            if (e != null) {
                showError(getString(R.string.failedToRemoveData), e)
            }
        }
    }

    override fun deleteSavedVibrationData(savedVibrationData: SavedVibrationData) {
        launch {
            // Request deletion of specific data item
            val result = dataManager.deleteData(savedVibrationData)
            val e = result.exceptionOrNull()
            if (e != null) {
                showError(getString(R.string.failedToRemoveData), e)
            }
        }
    }

    override fun openDetails(savedVibrationData: SavedVibrationData) {
        launch {
            // A null path gives a null encoded path, which is passed on to getFile unchanged.
            val encodedPath = savedVibrationData.path?.let { pathEncoder.encode(it) }

            val result = fileStore.getFile(savedVibrationData.id, encodedPath)

            // Emit the file and path to UI to open details view
            if (result.isSuccess) {
                // This cannot throw because isSuccess was checked just above.
                val file = result.getOrThrow()
                // The raw path is emitted, not the encoded one. With no replay, an emit that no
                // collector is waiting for is dropped.
                events.emit(Pair(file, savedVibrationData.path))
                return@launch
            }

            val e = result.exceptionOrNull()
            if (e != null) {
                showError(getString(R.string.failedToProcessData), e)
            }
        }
    }

    override fun shareCsvData(savedVibrationData: SavedVibrationData) {
        launch {
            // Export data to CSV format
            val file = savedVibrationData.id?.let { fileStore.exportCsv(savedVibrationData.time, it).getOrNull() }
            val path = savedVibrationData.path?.let { pathEncoder.encode(it) }
            // Open system share dialog
            val helper = shareHelper as ShareHelperImpl
            // The MIME type follows whether a CSV file was produced.
            val mimeType = if (file != null) "text/comma-separated-values" else "text/plain"
            val title = (helper.activityProvider.current as Context).getString(R.string.shockData)
            val intent = Intent()
            ShareData(mimeType, title, path, file, helper).applyTo(intent)
            val chooser = Intent.createChooser(intent, helper.context.getString(R.string.chooser))
            sendEvent(intentEvents, chooser)
        }
    }

    override fun syncData() {
        viewModelScope.launch {
            loading.value = true

            // Attempt to sync data
            val result = dataManager.syncData()
            // A null result shows no error, and loading is still reset below.
            if (result != null) {
                val e = result.exceptionOrNull()
                if (e != null) {
                    showError(context.getString(R.string.failedToSyncData), e)
                }
            }

            // Keeps loading true for at least 100 ms, even when the sync returns at once.
            delay(100)
            loading.value = false
        }
    }
}
