/*
 * Exposes a counter, a loading state and a status stream for the account screen, all backed by the
 * data manager. Between startObserving and stopObserving, each data change re-fetches the counter
 * into counterFlow; sync hands off to the sync helper.
 */
package com.quanoria.android.apps.vibration.meter.ui.account

import androidx.lifecycle.viewModelScope
import data.DataManager
import data.SyncHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import loading.LoadingProvider
import viewmodel.BaseViewModel

class AccountViewModelImpl(
    private val dataManager: DataManager,
    private val syncHelper: SyncHelper,
    loadingProvider: LoadingProvider,
) : BaseViewModel(), DataManager.DataChangedListener {

    private val loadingFlow = MutableStateFlow(loadingProvider.isInitiallyLoading())
    /**
     * Holds 0 until the first refreshState finishes, so observers see 0 before any fetched value.
     */
    private val counterFlow = MutableStateFlow(0)

    override fun getCounterFlow(): StateFlow<Int> = counterFlow
    override fun getLoadingFlow(): StateFlow<Boolean> = loadingFlow
    override fun getStatusFlow(): Flow<Boolean> = dataManager.observeStatus()

    override fun startObserving() {
        dataManager.registerListener(this)
    }

    override fun onDataChanged() {
        refreshState()
    }

    override fun stopObserving() {
        dataManager.unregisterListener(this)
    }

    override fun sync() {
        syncHelper.sync()
    }

    override fun refreshState() {
        // Each call starts its own coroutine in the view model's scope, so overlapping refreshes
        // can finish in either order and the last to emit wins.
        viewModelScope.launch {
            counterFlow.emit(dataManager.fetchCounter())
        }
    }
}
