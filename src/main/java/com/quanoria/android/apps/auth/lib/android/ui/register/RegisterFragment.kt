/*
 * Runs the sign-up screen: a tap on the sign-up button, after a possible interstitial ad, captures
 * the email and password as AuthMode.CustomAuth and shows the terms dialog with it. The dialog's
 * result comes back under AuthTermsDialog, and only a CustomAuth mode leads to register. When
 * registerSuccessData emits an account, it is posted as the fragment result AuthRegisterView
 * before the follow-up call. The binding and view model can be read only between onCreateView and
 * releaseBinding.
 */
package com.quanoria.android.apps.auth.lib.android.ui.register

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import b6.TermsDialog
import b6.TermsResultHandler
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import e6.DefaultRegisterViewModel
import e6.RegisterViewModel
import e7.FirebaseManager
import g6.BaseDialog
import h6.ViewInfo
import h6.ViewModelFragment
import kotlinx.coroutines.launch
import l5.AdManagerHolder
import u5.AuthFragmentRegisterBinding
import w5.AuthMode
import z5.requireLifecycleOwnerAccess
import z5.trimmedContent

class RegisterFragment : ViewModelFragment<RegisterViewModel>() {
    private var _binding: AuthFragmentRegisterBinding? = null

    val binding: AuthFragmentRegisterBinding
        get() = requireNotNull(_binding)

    override val viewModel: RegisterViewModel
        get() = requireNotNull(binding.viewModel)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AuthFragmentRegisterBinding.inflate(inflater, container, false).apply {
            // Fragment-scoped, so the same view model is returned when the view is recreated.
            viewModel = ViewModelProvider(this@RegisterFragment).get(DefaultRegisterViewModel::class.java)
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        binding.singUpButton.setOnClickListener(this)
        // Each emitted account is posted to whichever listener is registered for AuthRegisterView.
        observe(viewModel.registerSuccessData) { account ->
            setFragmentResult("AuthRegisterView", bundleOf("account" to account))

            // Skipped when requireLifecycleOwnerAccess returns null; otherwise it runs after the
            // result has already been set.
            requireLifecycleOwnerAccess()?.o()
        }
        BaseDialog.setResultListener(
            this,
            "AuthTermsDialog",
            TermsResultHandler { mode: AuthMode ->
                if (mode is AuthMode.CustomAuth) {
                    // Uses the credentials captured when the button was tapped, not the current
                    // field contents; other modes are ignored.
                    viewModel.register(mode.email, mode.password)
                }
            }
        )
    }

    override val viewInfo: ViewInfo
        get() = ViewInfo.Screen("AuthRegisterView")

    override fun onClick(viewId: Int) {
        // Cancelled when the view is destroyed, so the binding is not read after it is released.
        viewLifecycleOwner.lifecycleScope.launch {
            // An interstitial ad may be shown before the click is handled
            requireNotNull(AdManagerHolder.advertViewer).showInterstitialAdIfNeeded()
            // The ad step runs for every click; any other id does nothing more.
            if (viewId == R.id.singUpButton) {
                FirebaseManager.logEvent(FirebaseManager.EventCategory.CLICK, "CustomRegistrationClick")
                TermsDialog.show(
                    this@RegisterFragment,
                    AuthMode.CustomAuth(
                        binding.emailEditText.trimmedContent,
                        binding.passwordEditText.trimmedContent
                    )
                )
            }
        }

    }

    override fun releaseBinding() {
        // After this, reading binding or viewModel throws.
        _binding = null
    }

    companion object {
        const val defaultIndex = 0
    }
}
