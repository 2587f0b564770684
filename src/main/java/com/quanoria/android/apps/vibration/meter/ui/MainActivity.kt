/*
 * Hosts the app's navigation: it inflates the layout, ties the toolbar and bottom navigation to
 * the nav host's controller, attaches the shared ad container, and binds the vibration service
 * helper for the activity's lifetime. It listens to local storage so the keep-screen-on window
 * flag follows the stored setting, applied once at creation and again on each preference change.
 * onDestroy undoes both the listener and the binding. The lateinit fields are never assigned here,
 * so they must be set before onCreate first reads them, or that access throws.
 */
package com.quanoria.android.apps.vibration.meter.ui

import android.os.Bundle
import android.view.WindowManager
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import ads.AdManagerHolder
import base.BaseActivity
import base.NavItemSelectListener
import base.UpNavigationHandler
import com.quanoria.android.apps.vibration.meter.R
import databinding.ActivityMainBinding
import service.VibrationServiceHelper
import storage.LocalStorage
import vibration.VibrationManager
import wear.WearInstallHelper

/**
 * Main Activity. Contains navigation menu
 * */
class MainActivity : BaseActivity(), LocalStorage.LocalStorageListener {
    lateinit var localStorage: LocalStorage
    lateinit var viewDB: ActivityMainBinding
    lateinit var vibrationServiceHelper: VibrationServiceHelper
    lateinit var vibrationManager: VibrationManager
    lateinit var wearInstallHelper: WearInstallHelper

    /**
     * Any key change re-reads the keep-screen-on setting, so the key itself is ignored and
     * unrelated changes simply reapply the same flag.
     */
    override fun onPreferenceChanged(key: String) {
        when {
            localStorage.isKeepScreenOn() -> window.addFlags(keepScreenOnFlag)
            else -> window.clearFlags(keepScreenOnFlag)
        }
    }

    override fun onDestroy() {
        // This pairs with the registration in onCreate; without it local storage would keep a
        // reference to the destroyed activity.
        localStorage.unregisterListener(this)
        when {
            // The helper is unbound in every case, so no connection outlives this activity.
            !localStorage.shouldStopOnExit() || vibrationManager.state is VibrationManager.State.Active -> vibrationServiceHelper.unbind()
            else -> vibrationServiceHelper.unbind()
        }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        installSplashScreen()

        window.decorView

        super.onCreate(savedInstanceState)
        viewDB = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewDB.root)
        setSupportActionBar(viewDB.toolbar)
        // requireNotNull throws if the ad holder has not been created yet, so it must be set up
        // before this activity starts; the initial loading display is turned off.
        requireNotNull(AdManagerHolder.getInstance())
            .attach(viewDB.adContainer, showInitialLoading = false)

        vibrationServiceHelper.bind()
        val menuList: Set<Int> = setOf(
            R.id.navigation_front,
            R.id.navigation_history,
            R.id.navigation_settings
        )
        // The three bottom-menu destinations count as top-level, so the toolbar shows no Up arrow
        // on them; when navigateUp has nowhere to go, UpNavigationHandler is the fallback.
        val appBarConfiguration: AppBarConfiguration =
            AppBarConfiguration.Builder(menuList).setFallbackOnNavigateUpListener(
                UpNavigationHandler()
            ).build()
        setupActionBarWithNavController(getNavController(), appBarConfiguration)

        viewDB.bottomNavigationView.also { bottomNavigationView ->
            bottomNavigationView.setupWithNavController(getNavController())
        }
        // This replaces the item listener that setupWithNavController installed just above, so
        // item taps go through NavItemSelectListener; its provider always reports that nothing was
        // pressed.
        viewDB.bottomNavigationView.setOnItemSelectedListener(
            NavItemSelectListener(
                this,
                wasPressedProvider = { false }
            )
        )
        localStorage.registerListener(this)

        // Applies the stored setting once at start, since the listener only reacts to later
        // changes.
        when {
            localStorage.isKeepScreenOn() -> window.addFlags(keepScreenOnFlag)
            else -> window.clearFlags(keepScreenOnFlag)
        }
        wearInstallHelper.install()
    }

    override fun onSupportNavigateUp(): Boolean {
        return getNavController().navigateUp()
    }

    /**
     * Looks up the nav host on every call; the cast throws if fragmentContainer does not hold a
     * NavHostFragment.
     */
    fun getNavController(): NavController {
        val navHostFragment =
            (this.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as NavHostFragment)
        return navHostFragment.navController
    }

    private companion object {
        private const val keepScreenOnFlag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
    }
}
