/*
 * Shows vibration history records in a swipe-to-refresh list and connects its menu, dialogs and
 * navigation to a view model. The view model is created in onCreateView and stored on the binding,
 * and getViewModel reads it back from there, so both work only while the view exists. setupViews
 * links the refresh indicator, the list items, the delete-all dialog callbacks and the
 * details-navigation events to view model state.
 */
package com.quanoria.android.apps.vibration.meter.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import dagger.hilt.android.AndroidEntryPoint
import e7.FirebaseManager
import h6.TopBarConfig
import javax.inject.Inject
import kotlinx.coroutines.launch
import l6.ExtraHelper
import l8.navigateTo
import o5.AdvertViewer
import q5.RefreshListener
import q7.FragmentHistoryBinding
import s8.VibrationDataView
import sd.CoroutineScopes
import w8.BaseFragment
import w8.HistoryRecycleViewAdapter
import w8.HistoryViewModel
import z7.Analytics

@AndroidEntryPoint
class HistoryFragment : BaseFragment<HistoryViewModel>() {

    /**
     * Set only between onCreateView and onViewDestroyed; getBinding throws outside that window.
     */
    private var binding: FragmentHistoryBinding? = null

    override fun getViewModel(): HistoryViewModel {
        // Throws if the binding is absent or its viewModel was never assigned.
        return requireNotNull(getBinding().viewModel)
    }

    @Inject
    lateinit var dialogManager: Analytics

    @Inject
    lateinit var historyRecycleViewAdapter: HistoryRecycleViewAdapter

    @Inject lateinit var advertViewer: AdvertViewer
    @Inject
    lateinit var extraHelper: ExtraHelper

    fun getBinding(): FragmentHistoryBinding {
        return requireNotNull(binding)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val fragBinding = FragmentHistoryBinding.inflate(inflater, container, false)
        // Scoped to the fragment rather than the view, so the same instance is returned when the
        // view is recreated.
        fragBinding.viewModel = ViewModelProvider(this)[HistoryViewModelImpl::class.java]
        fragBinding.lifecycleOwner = viewLifecycleOwner
        binding = fragBinding
        return getBinding().root
    }


    override fun getTopBarConfig(): TopBarConfig {
        return TopBarConfig.Builder(
            screenTitle = "HistoryView",
            menuResId = R.menu.history_menu
        )
    }

    override fun onMenuClick(menuItemId: Int) {
        CoroutineScopes.lifecycleScope(viewLifecycleOwner).launch {
            // An interstitial ad may be shown before any menu action is handled
            advertViewer.showInterstitialAdIfNeeded()
            when (menuItemId) {

                // Any other menu id does nothing beyond the ad call.
                R.id.historyMenuDeleteAll -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "HistoryDeleteAllClick")
                    dialogManager.showDeleteAllDialog()
                }
            }
        }
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        getBinding().swipeRefresh.setOnRefreshListener(RefreshListener(this))
        // Seeded once from the current value, then kept in sync by the observer below.
        getBinding().swipeRefresh.isRefreshing = getViewModel().refreshingState().value
        this.observeState(getViewModel().refreshingState()) { value ->
            getBinding().swipeRefresh.isRefreshing = value
        }

        getBinding().recyclerView.apply {
            setHasFixedSize(false)

            layoutManager = LinearLayoutManager(context)

            this.adapter = historyRecycleViewAdapter
        }
        // The adapter passes view first and item second; onItemClick takes them in reverse order.
        historyRecycleViewAdapter.onItemClickListener = { view, item ->
            onItemClick(item, view)
        }

        // A null list is shown as an empty one.
        this.observeState(getViewModel().historyItems()) { value ->
            historyRecycleViewAdapter.setItems(value ?: emptyList())
        }

        dialogManager.setOnDeleteAllConfirmed {
            getViewModel().deleteAll()
        }
        dialogManager.setOnResultListener {
            getViewModel().onDialogResult(it)
        }


        // Each event is a pair: first goes into the "file" argument and second into
        // "cloudFileName".
        this.observeState(getViewModel().openDetailsEvents()) { fileAndCloudName ->

            navigateTo(
                R.id.action_navigation_history_to_detailsFragment2,
                bundleOf("file" to fileAndCloudName.first, "cloudFileName" to fileAndCloudName.second)
            )
        }




    }

    private fun onItemClick(item: VibrationDataView, itemView: View) {
        // Does nothing when the fragment has no activity; otherwise the cast requires the activity
        // to implement IRouter.
        CoroutineScopes.lifecycleScope(viewLifecycleOwner).launch {
            (activity as IRouter?)?.startDetailFragment(item, itemView)
        }
    }

    override fun onViewDestroyed() {
        // After this, getBinding and getViewModel throw until onCreateView runs again.
        binding = null
    }
}
