/*
 * Sign-in entry screen with register, login, Google and Facebook buttons. onCreateView inflates
 * the binding and attaches an EntryViewModel, and onViewCreated wires the clicks, the result
 * listeners and the divider colours. Results published under the register and login keys carry an
 * Account and navigate to the details screen. A terms dialog result is turned into a SetTermsMode
 * action. Each click first suspends on the interstitial ad, then logs an event and either
 * navigates or opens the sign-in dialog for the chosen provider.
 */
package com.quanoria.android.apps.auth.lib.android.ui.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import b6.SignInDialog
import b6.TermsModeResultListener
import c6.EntryViewModel
import c6.SetTermsMode
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import d6.LoginResultListener
import e6.RegisterResultListener
import e7.FirebaseManager
import g6.DialogFragments
import h6.BaseFragment
import h6.BaseViewModel
import h6.ScreenInfo
import kotlinx.coroutines.launch
import l5.AdManagerHolder
import u5.EntryBinding
import w5.ResultHelper
import w5.TermsMode
import x5.Account
import z5.NavigationHelper

class EntryFragment : BaseFragment<BaseViewModel>() {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var resultHelper : ResultHelper

    private var binding: EntryBinding? = null

    fun requireBinding(): EntryBinding = requireNotNull(binding)

    /**
     * Returns the instance created in onCreateView, typed as BaseViewModel, and throws once
     * releaseBinding has nulled the binding.
     */
    override fun getViewModel(): BaseViewModel = requireNotNull(requireBinding().viewModel)

    override val analyticsScreen: ScreenInfo
        get() = ScreenInfo.Named("AuthEntryView")

    override fun onViewCreated(savedInstanceState: Bundle?) {

        requireBinding().customRegisterButton.setOnClickListener(this)
        requireBinding().googleLoginButton.setOnClickListener(this)
        requireBinding().loginButton.setOnClickListener(this)
        requireBinding().facebookLoginButton.setOnClickListener(this)

        // Takes the terms text's default colour so both dividers follow whatever colour the theme
        // gives that text.
        val textViewColor: Int = requireBinding().termsText.textColors.defaultColor
        requireBinding().dividerStart.setBackgroundColor(textViewColor)
        requireBinding().dividerEnd.setBackgroundColor(textViewColor)

        //navigation
        setFragmentResultListener("AuthRegisterView", RegisterResultListener { account ->
            navigateToDetails(this@EntryFragment, account)
        })

        // Like the register listener above, any login result delivers an Account and moves to the
        // details screen with it.
        setFragmentResultListener("AuthLoginView", LoginResultListener { account ->
            navigateToDetails(this@EntryFragment, account)
        })

        //on change terms mode
        DialogFragments.setResultListener(this, "AuthTermsDialog", TermsModeResultListener { mode ->
            getViewModel().launchAction(SetTermsMode(this@EntryFragment, mode, null))
        })

        //hide soft input if it is visible
        activity?.let {
            // Nothing happens when no view has focus; requireNotNull throws if the input method
            // service cannot be obtained.
            it.currentFocus?.let { view ->
                val imm = requireNotNull(ContextCompat.getSystemService(it, InputMethodManager::class.java))
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = EntryBinding.inflate(inflater, container, false).apply {
            // Scoped to this fragment, so the same EntryViewModel is returned after configuration
            // changes.
            viewModel = ViewModelProvider(this@EntryFragment)[EntryViewModel::class.java]
            lifecycleOwner = viewLifecycleOwner
        }

        return requireBinding().root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resultHelper = ResultHelper(this)
    }

    override fun onClick(actionId: Int) {
        // Runs in the fragment's lifecycle scope, so the coroutine is cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch {

            // Throws if no advert viewer is registered; navigation waits until the interstitial
            // step finishes.
            requireNotNull(AdManagerHolder.advertViewer).showInterstitialAdIfNeeded()

            when (actionId) {

                R.id.customRegisterButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "OpenRegistrationClick")
                    // Passes an empty bundle because the register screen is opened without
                    // arguments.
                    NavigationHelper.navigate(this@EntryFragment, R.id.action_entryFragment_to_registerFragment, bundleOf())
                }

                R.id.loginButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "OpenLoginPanelClick")
                    NavigationHelper.navigate(this@EntryFragment, R.id.action_entryFragment_to_loginFragment, bundleOf())
                }

                R.id.googleLoginButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "GoogleRegistrationClick")
                    // The TermsMode value tells the sign-in dialog which provider the user picked.
                    SignInDialog.show(this@EntryFragment, TermsMode.GOOGLE)
                }

                R.id.facebookLoginButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventType.CLICK, "FacebookRegistrationClick")
                    SignInDialog.show(this@EntryFragment, TermsMode.FACEBOOK)
                }
            }
        }
    }

    override fun releaseBinding() {
        // After this, requireBinding and getViewModel throw until the view is created again.
        binding = null
    }

    private fun navigateToDetails(fragment: EntryFragment, account : Account) {
        // bundleOf accepts the account only if Account is a type a Bundle can hold, such as
        // Parcelable or Serializable; otherwise it throws IllegalArgumentException.
        NavigationHelper.navigate(fragment, R.id.action_entryFragment_to_detailsFragment, bundleOf("account" to account))
    }

}
