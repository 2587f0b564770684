/*
 * Shows a preference screen loaded from an XML resource, with a support Toolbar supplied through
 * an AppCompatDelegate that each lifecycle override and setContentView forward to. A change to the
 * ALERTS preference shows or hides the intensity and acceleration entries. Every preference change
 * counts toward a toast shown on back. Clicking the acceleration entry opens a seekbar dialog that
 * stores an integer under that entry's key when dismissed, displayed as thousandths. Changes are
 * only heard between onResume and onPause, because that is where the listener is registered and
 * removed.
 */
package com.quanoria.android.apps.vibration.meter

import android.content.SharedPreferences
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceCategory
import android.preference.PreferenceManager
import android.support.annotation.LayoutRes
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import com.quanoria.android.apps.vibration.meter.helpers.CommonTools
import com.quanoria.android.apps.vibration.meter.helpers.InterstitialHelper
import com.quanoria.android.apps.vibration.meter.helpers.OneToast

class SettingsActivity : PreferenceActivity(), SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Filled on first use by the getter below, which runs before super.onCreate, so every later
     * forwarding call finds the same instance.
     */
    private var mDelegate: AppCompatDelegate? = null
    /**
     * Preference changes heard since the last back press; increments only while the listener is
     * registered and drops to zero in onBackPressed.
     */
    private var changeCount: Int = 0
    private var sliderPreference: Preference? = null
    /**
     * Detached preference objects kept so the same instances can be re-added; null while the entry
     * is shown.
     */
    private var removedIntensity: Preference? = null
    private var removedAcceleration: Preference? = null
    /**
     * Assigned in onCreate before checkSharedVisibility and the dialog read from it; lateinit, so
     * reading it earlier throws.
     */
    private lateinit var sharedPreferences: SharedPreferences

    //Get an AppCompatDelegate to inflate our View
    private val delegate: AppCompatDelegate?
        get() {
            if (mDelegate == null) {
                mDelegate = AppCompatDelegate.create(this, null)
            }
            return mDelegate
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        //InstallViewFactory() MUST be called before onCreate
        delegate?.installViewFactory()
        delegate?.onCreate(savedInstanceState)

        super.onCreate(savedInstanceState)
        // This goes to the override below, so the layout is inflated by the delegate rather than
        // PreferenceActivity.
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Must run before the findPreference calls, which would otherwise return null and make the
        // non-null versionPreference access fail.
        addPreferencesFromResource(R.xml.pref_gps)
        sliderPreference = findPreference(KEY_PREF_SYNC_ACCELERATION)
        sliderPreference?.onPreferenceClickListener = this
        val versionPreference = findPreference(KEY_PREF_SYNC_VERSION)
        // Returning false leaves the click unhandled after the toast, which appears on every
        // click.
        versionPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            OneToast.show(applicationContext, getString(R.string.version) + ": " + MainActivity.APP_VERSION, Toast.LENGTH_SHORT)
            false
        }

        // Applies the stored ALERTS value at start, since the listener only reports later changes;
        // sliderPreference was looked up first, so a removed and re-added acceleration entry keeps
        // its click listener.
        checkSharedVisibility()
        delegate?.setTitle(getString(R.string.settings))

        InterstitialHelper(this, MainActivity.INTERSTITIAL_COUNTER, 0, "YOUR_INTERSTITIAL_AD_UNIT_ID", getString(R.string.loading_ad)).checkInterstitialCounter()
    }

    /**
     * Runs for every changed key while registered, so the seekbar dialog's write on dismiss also
     * counts as a change.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        if (key == KEY_PREF_SYNC_ALERTS) {
            checkSharedVisibility()
        }
        changeCount++
    }

    /**
     * Shows intensity and acceleration according to ALERTS: "1" keeps only intensity, "2" keeps
     * only acceleration, while "0", an unset value or any other value hides both. Removed
     * preferences are held in removedIntensity and removedAcceleration so they can be added back
     * later.
     */
    private fun checkSharedVisibility() {
        // Both toggled entries are removed from and re-added to this category.
        val category = findPreference("screen_category") as PreferenceCategory
        // Unset defaults to "0", so without a stored choice both entries start hidden.
        val alerts = sharedPreferences.getString(KEY_PREF_SYNC_ALERTS, "0")

        when (alerts) {
            "0" -> {
                val intensity = preferenceManager.findPreference(KEY_PREF_SYNC_INTENSITY)
                if (intensity != null) {
                    removedIntensity = intensity
                    category.removePreference(intensity)
                }

                val acceleration = preferenceManager.findPreference(KEY_PREF_SYNC_ACCELERATION)
                if (acceleration != null) {
                    removedAcceleration = acceleration
                    category.removePreference(acceleration)
                }
            }
            "1" -> {
                // The stored instance is cleared after re-adding so a repeated "1" cannot add it
                // twice.
                if (removedIntensity != null) {
                    category.addPreference(removedIntensity)
                    removedIntensity = null
                }

                // Once removed, findPreference returns null, so repeating a state changes nothing;
                // for example "2" then "1" re-adds intensity and removes acceleration.
                val acceleration = preferenceManager.findPreference(KEY_PREF_SYNC_ACCELERATION)
                if (acceleration != null) {
                    removedAcceleration = acceleration
                    category.removePreference(acceleration)
                }
            }
            "2" -> {
                if (removedAcceleration != null) {
                    category.addPreference(removedAcceleration)
                    removedAcceleration = null
                }

                val intensity = preferenceManager.findPreference(KEY_PREF_SYNC_INTENSITY)
                if (intensity != null) {
                    removedIntensity = intensity
                    category.removePreference(intensity)
                }
            }
            else -> {
                val intensity = preferenceManager.findPreference(KEY_PREF_SYNC_INTENSITY)
                if (intensity != null) {
                    removedIntensity = intensity
                    category.removePreference(intensity)
                }

                val acceleration = preferenceManager.findPreference(KEY_PREF_SYNC_ACCELERATION)
                if (acceleration != null) {
                    removedAcceleration = acceleration
                    category.removePreference(acceleration)
                }
            }
        }
    }

    override fun onBackPressed() {
        // Two changes before back still give one toast; the count restarts for the next visit.
        if (changeCount>0)
            Toast.makeText(applicationContext, getString(R.string.setchanged), Toast.LENGTH_SHORT).show()
        changeCount = 0
        super.onBackPressed()
    }


    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause; changes made while paused are neither counted nor
        // applied to visibility.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    //IMPORTANT! Need to override the livecycle methods in this specific way
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate?.onPostCreate(savedInstanceState)
    }

    /**
     * Does not call super, so only the delegate's content view is used.
     */
    override fun setContentView(@LayoutRes layoutResID: Int) {
        delegate?.setContentView(layoutResID)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate?.onPostResume()
    }

    override fun onStop() {
        super.onStop()
        delegate?.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate?.onDestroy()
    }

    /**
     * PreferenceActivity has no such method, so this private helper hands the toolbar to the
     * delegate; the navigation icon calls onBackPressed, so the change toast shows there too.
     */
    private fun setSupportActionBar(toolbar: Toolbar?) {
        delegate?.setSupportActionBar(toolbar)
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onBackPressed()
                }
            })
        }
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        // A null preference or key turns into the text "null" through toString, and that text is
        // then used as the key; returning true marks the click handled.
        openSoundLevel(preference?.key.toString())
        return true
    }

    companion object {
        const val KEY_PREF_SYNC_ACCELERATION = "ACCELERATION_NEW"
        const val KEY_PREF_SYNC_BACKGROUND = "BACKGROUND"
        const val KEY_PREF_SYNC_DAY_NIGHT = "DAY_NIGHT"
        const val KEY_PREF_SYNC_ALERTS = "ALERTS"
        const val KEY_PREF_SYNC_SCREEN_ON = "SCREEN"
        const val KEY_PREF_SYNC_VERSION = "VERSION"
        const val KEY_PREF_SYNC_SAVED = "SAVED"
        const val KEY_PREF_SYNC_INTENSITY = "INTENSITY"
    }


    //Seekbar dialog whose value is saved under the given key on dismiss
    private fun openSoundLevel(key: String) {
        //Inflate XML
        val view = LayoutInflater.from(this).inflate(R.layout.seekbar_dialog, null)

        val seekBar = view.findViewById<SeekBar>(R.id.seekBar)
        // With nothing stored the bar starts at 100, which reads as 0.1.
        seekBar.progress = sharedPreferences.getInt(key, 100)

        val textSeekBar = view.findViewById<TextView>(R.id.text)
        coordinateSeekBar(textSeekBar, seekBar)

        //Build dialog
        val builder = AlertDialog.Builder(this)
                .setTitle(R.string.help7)
                .setView(view)
                .setOnDismissListener {
                    // Every way of closing the dialog saves the current progress, even when it is
                    // unchanged; apply writes asynchronously.
                    sharedPreferences.edit().putInt(key, seekBar.progress).apply()
                }
        builder.show()
    }

    //Coordinate seekbars
    private fun coordinateSeekBar(textView: TextView, seekBar: SeekBar) {
        // Fills the label for the starting progress, because the listener is attached only
        // afterward and would not report the value set earlier.
        setTextView(textView, seekBar.progress)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                setTextView(textView, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun setTextView(textView: TextView, progress: Int) {
        // Progress is thousandths: 2500 gives 2.5 and "02.500 m/", and 12000 gives "12.000 m/".
        // Below 10 a leading zero pads the whole part to two digits, and String.format uses the
        // default locale, so the decimal mark may be a comma.
        val progressFloat = progress / 1000.0f

        if (progressFloat < 10) {
            textView.text = CommonTools.getSuperscript(String.format("0%.3f", progressFloat) + " m/", "")
        } else {
            textView.text = CommonTools.getSuperscript(String.format("%.3f", progressFloat) + " m/", "")
        }
    }
}
