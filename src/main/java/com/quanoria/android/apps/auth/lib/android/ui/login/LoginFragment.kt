/*
 * Runs the sign-in screen: it inflates a data-bound layout that holds a fragment-scoped view
 * model, and routes taps on four buttons through one coroutine that may first show an interstitial
 * ad, then logs a click event and acts. Google and Facebook taps, and an email and password that
 * pass validation, become an AuthMode that submitMode hands to the view model's authenticate. The
 * forgot-password tap opens a dialog tagged AuthForgotPasswordDialog, and the text it returns
 * reaches resetPassword through the result listener registered in setupViews. The binding, and
 * with it the view model, can be read only between onCreateView and releaseBinding.
 */
package com.quanoria.android.apps.auth.lib.android.ui.login

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.quanoria.android.apps.ads.lib.android.main.showInterstitialAdIfNeeded
import com.quanoria.android.apps.vibration.meter.R
import d6.AuthResultData
import d6.DefaultLoginViewModel
import d6.LoginViewModel
import e7.FirebaseManager
import g6.BaseDialog
import g6.ForgotPasswordDialog
import g6.InputResultHandler
import h6.ViewInfo
import h6.ViewModelFragment
import k6.resolveString
import kotlinx.coroutines.launch
import l5.AdManagerHolder
import u5.AuthFragmentLoginBinding
import w5.AuthMode
import w5.LoginHelper
import z5.trimmedContent

class LoginFragment : ViewModelFragment<LoginViewModel>() {
    /**
     * Backing reference for the inflated layout; it is non-null only from onCreateView until
     * releaseBinding clears it.
     */
    private var _binding: AuthFragmentLoginBinding? = null

    /**
     * Throws if read while no view exists, rather than handing out a null binding.
     */
    val binding: AuthFragmentLoginBinding
        get() = requireNotNull(_binding)

    /**
     * Read through the binding, so it is available only while the view exists; it is the instance
     * stored on the binding in onCreateView.
     */
    override val viewModel: LoginViewModel
        get() = requireNotNull(binding.viewModel)

    lateinit var loginHelper: LoginHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built once per fragment instance, before any view is created.
        loginHelper = LoginHelper(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = AuthFragmentLoginBinding.inflate(inflater, container, false).apply {
            // Scoped to this fragment rather than to its view, so a recreated view gets the same
            // view model instance back.
            viewModel = ViewModelProvider(this@LoginFragment).get(DefaultLoginViewModel::class.java)
            // Makes the layout's bound expressions follow the view's lifecycle rather than the
            // fragment's.
            lifecycleOwner = viewLifecycleOwner
        }
        return binding.root
    }

    override fun setupViews(savedInstanceState: Bundle?) {
        // This fragment is the listener for all four buttons; onClick tells them apart by view id.
        binding.googleLoginButton.setOnClickListener(this)
        binding.facebookLoginButton.setOnClickListener(this)
        binding.customLoginButton.setOnClickListener(this)
        binding.forgotPasswordButton.setOnClickListener(this)
        // Registered under the same tag the dialog is shown with; a null input becomes an empty
        // string before resetPassword receives it.
        BaseDialog.setResultListener(
            this,
            "AuthForgotPasswordDialog",
            InputResultHandler { text: String?, _: Bundle ->
                viewModel.resetPassword(text ?: "")
            }
        )
    }

    override val viewInfo: ViewInfo
        get() = ViewInfo.Screen("AuthLoginView")

    override fun onClick(viewId: Int) {
        // Cancelled when the view is destroyed, so the binding is not read after it is released.
        viewLifecycleOwner.lifecycleScope.launch {
            // An interstitial ad may be shown before the click is handled
            requireNotNull(AdManagerHolder.advertViewer).showInterstitialAdIfNeeded()
            // The ad step above runs for every click, including ids not matched here, which do
            // nothing else.
            when (viewId) {
                R.id.googleLoginButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventCategory.CLICK, "GoogleLoginClick")
                    submitMode(AuthMode.Google)
                }
                R.id.facebookLoginButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventCategory.CLICK, "FacebookLoginClick")
                    submitMode(AuthMode.Facebook)
                }
                R.id.customLoginButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventCategory.CLICK, "CustomLoginClick")
                    val email = binding.emailEditText.trimmedContent
                    val password = binding.passwordEditText.trimmedContent
                    // Only the email is passed to validation; when it fails the coroutine ends
                    // here and authenticate is never called.
                    if (!viewModel.validateCredentials(email)) return@launch
                    submitMode(AuthMode.CustomAuth(email, password))
                }
                R.id.forgotPasswordButton -> {
                    FirebaseManager.logEvent(FirebaseManager.EventCategory.CLICK, "ForgotPasswordClick")
                    val title = resolveString(R.string.enterEmail, this@LoginFragment)
                    val hint = resolveString(R.string.email, this@LoginFragment)
                    val positiveButtonText = resolveString(R.string.resetPassword, this@LoginFragment)
                    // The current content of the email field pre-fills the dialog's text.
                    val text = binding.emailEditText.trimmedContent
                    val dialogArgs = bundleOf(
                        "additionalArgs" to bundleOf(),
                        "text" to text,
                        "title" to title,
                        "hint" to hint,
                        "inputType" to InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        "positiveButtonText" to positiveButtonText
                    )
                    // parentFragmentManager throws when the fragment is not attached, so in that
                    // case the dialog is skipped.
                    if (isAdded) {
                        val fragmentManager = parentFragmentManager
                        // viewLifecycleOwner throws when there is no view; the fragment itself is
                        // used as the owner then.
                        val owner: LifecycleOwner =
                            runCatching { viewLifecycleOwner }.getOrDefault(this@LoginFragment)
                        // Reuse a dialog that is already attached, otherwise create a new one
                        val existing =
                            fragmentManager.findFragmentByTag("AuthForgotPasswordDialog") as ForgotPasswordDialog?
                        if (existing != null) {
                            existing.showDialog(fragmentManager, owner, "AuthForgotPasswordDialog")
                        } else {
                            // Created through its no-argument constructor by reflection, with the
                            // arguments set before showDialog is called.
                            ForgotPasswordDialog::class.java.getDeclaredConstructor().newInstance().apply {
                                arguments = dialogArgs
                                showDialog(fragmentManager, owner, "AuthForgotPasswordDialog")
                            }
                        }
                    }
                }
            }

        }
    }

    private fun submitMode(mode: AuthMode) {
        // The fragment goes in as the first value and the third is left null; every login mode
        // reaches the view model through this one path.
        viewModel.authenticate(AuthResultData(this, mode, null))
    }

    override fun releaseBinding() {
        _binding = null
    }

    companion object {
        const val defaultIndex = 0
    }
}
