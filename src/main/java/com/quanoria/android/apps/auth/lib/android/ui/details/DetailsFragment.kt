/*
 * Screen for a signed-in account, with logout and delete-account buttons. The binding is created
 * in onCreateView and nulled in releaseBinding, and the view model is read through it, so
 * getViewModel works only between those two calls. A click first suspends on the interstitial ad,
 * then logs the click and either logs out or opens a confirmation dialog. A positive answer from
 * that dialog, received through the listener set in onViewCreated, starts account deletion. On
 * first creation a nested fragment, chosen by the route mapper from the current account, is added
 * to the container.
 */
package com.quanoria.android.apps.auth.lib.android.ui.details

import a6.DeleteAccountAction
import a6.DetailsViewModel
import a6.DetailsViewModelImpl
import a6.LogoutAction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import e7.FirebaseManager
import g6.ConfirmDialog
import g6.DialogFragments
import h6.BaseFragment
import h6.ScreenInfo
import k6.StringHelper
import kotlinx.coroutines.launch
import l5.AdManagerHolder
import u5.DetailsBinding
import w5.ResultHelper
import y5.NavigationHolder
import z5.NavigationHelper

class DetailsFragment : BaseFragment<DetailsViewModel>(){
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var resultHelper: ResultHelper
    private var binding: DetailsBinding? = null

    fun requireBinding(): DetailsBinding = requireNotNull(binding)

    /**
     * Throws if called before onCreateView or after releaseBinding, because the view model is
     * reached only through the binding.
     */
    override fun getViewModel(): DetailsViewModel = requireNotNull(requireBinding().viewModel)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultHelper = ResultHelper(this)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DetailsBinding.inflate(inflater, container, false).apply {
            // Scoped to this fragment, so the same DetailsViewModelImpl instance survives
            // configuration changes.
            viewModel = ViewModelProvider(this@DetailsFragment)[DetailsViewModelImpl::class.java]
            // Ties LiveData bindings to the view lifecycle so they stop updating once the view is
            // destroyed.
            lifecycleOwner = viewLifecycleOwner
        }
        return requireBinding().root
    }

    override val analyticsScreen: ScreenInfo
        get() = ScreenInfo.Named("AuthDetailsView")

    override fun onViewCreated(savedInstanceState: Bundle?) {

        // The fragment listens to both buttons, and onClick below tells them apart by view id.
        requireBinding().logoutButton.setOnClickListener(this)
        requireBinding().removeData.setOnClickListener(this)

        // The key must match the dialogID passed to ConfirmDialog.show in onClick; any action
        // other than POSITIVE does nothing.
        DialogFragments.setResultListener(this, "AuthDeleteAccountDialog", ConfirmDialog.Companion.ResultListener { action, _ ->
            if (action == DialogFragments.Action.POSITIVE) {
                getViewModel().launchAction(DeleteAccountAction(this, null))
            }
        })

        //connect account fragment to here
        if (savedInstanceState == null)
            // Skipped on restore because the fragment manager re-adds the nested fragment itself,
            // and adding it again would duplicate it. Throws if no route is set; a null mapper or
            // a null mapping adds nothing.
            requireNotNull(NavigationHolder.route)
                .mapper
                ?.invoke(NavigationHelper.toRoute(getViewModel().accountLiveData().value))
                ?.let { (destination, arguments) ->
                    parentFragmentManager.commit {
                        setReorderingAllowed(true)
                        // destination is a KClass, so its Java class is passed together with the
                        // mapped arguments.
                        add(R.id.nestedFragmentContainer, destination.java, arguments)
                    }
                }
    }

    override fun onClick(actionId: Int) {
        // Cancelled when the view is destroyed, so the binding is not read after it is released.
        viewLifecycleOwner.lifecycleScope.launch {

            // Throws if no advert viewer is registered; the logging and the action wait until the
            // ad step completes.
            requireNotNull(AdManagerHolder.advertViewer).showInterstitialAdIfNeeded()

            if (actionId == R.id.logoutButton)
                FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "LogoutClick")
            else if (actionId == R.id.removeData)
                FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "DeleteAccountClick")

            when (actionId) {

                R.id.logoutButton -> getViewModel().launchAction(LogoutAction(this@DetailsFragment, null))

                // Only opens the confirmation; the account is deleted later, when the dialog
                // result listener receives POSITIVE.
                R.id.removeData -> ConfirmDialog.show(
                    fragment = this@DetailsFragment,
                    dialogID = "AuthDeleteAccountDialog",
                    title = StringHelper.getString(R.string.deleteAccount, this@DetailsFragment),
                    desc = StringHelper.getString(R.string.deleteAccountDesc, this@DetailsFragment),
                    confirm = StringHelper.getString(R.string.deleteAccount, this@DetailsFragment),
                    reject = StringHelper.getString(R.string.cancel, this@DetailsFragment)
                )
            }
        }
    }

    override fun releaseBinding() {
        // After this, requireBinding and getViewModel throw until the view is created again.
        binding = null
    }

}
