/*
 * Main measuring screen: it binds to MBackgroundService, polls it every 100 ms on the main-thread
 * handler, and copies the service's texts, highlighted description and chart data into the views.
 * Buttons and menu items go the other way and change the service's state: pause/resume, per-axis
 * visibility, reset with a database save, and chart zoom. mBackgroundService is null until the
 * asynchronous binding completes, so almost every method checks it first. The chart's LineData is
 * taken from the service once (dataSettled); later ticks only ask the chart to redraw. A
 * night-mode preference is applied before the layout inflates, and may force a recreate after
 * returning from settings.
 */
package com.quanoria.android.apps.vibration.meter

import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.quanoria.android.apps.vibration.meter.helpers.CommonTools
import com.quanoria.android.apps.vibration.meter.helpers.CoolAppsHelper
import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import com.quanoria.android.apps.vibration.meter.helpers.InterstitialHelper
import com.quanoria.android.apps.vibration.meter.helpers.ShareHelper
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.kobakei.ratethisapp.RateThisApp

/**
 * doPause and doReset are the override members that belong to neither AppCompatActivity nor
 * View.OnClickListener, so they are what ServiceConnector asks for; the service gets this instance
 * through setActivity and drops it in onDestroy.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener, ServiceConnector {

    /**
     * Set to true just before setNightMode calls recreate(). While it is true, onPause and
     * onResume skip their pause/resume and preference handling.
     */
    private var recreating: Boolean = false
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the "BACKGROUND" preference. When it is true, leaving the screen does not pause
     * measuring. onResume reads the old value before refreshing it.
     */
    private var background: Boolean = false
    private var checkNight: Boolean = false
    private var chart: LineChart? = null
    private lateinit var interstitialHelper: InterstitialHelper

    private lateinit var buttonX: View
    private lateinit var buttonY: View
    private lateinit var buttonZ: View
    private lateinit var mAdView: AdView
    private lateinit var zoom: ImageView
    private lateinit var pause: ImageView

    private lateinit var textButtonX: TextView
    private lateinit var textButtonY: TextView
    private lateinit var textButtonZ: TextView

    private var zoomed: Boolean = false

    private lateinit var timeText: TextView
    private lateinit var maxText: TextView
    private lateinit var averageText: TextView
    private lateinit var speedText: TextView

    private lateinit var refresh: ImageView
    private lateinit var screen: ImageView
    private lateinit var screenView: View
    private var shareHelper: ShareHelper? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    private var mBackgroundService: MBackgroundService? = null
    private var currentTextId: Int = 0
    /**
     * Becomes true once the service returns non-null line data and the chart holds it. doReset
     * clears it so the next setData call attaches the new data.
     */
    private var dataSettled: Boolean = false
    /**
     * The service's stop flag as captured in onPause. onResume resumes measuring only if it was
     * false, which means onPause itself did the pausing.
     */
    private var wasStopped: Boolean = false
    /**
     * Thirteen slots: 0–6 hold bottom1..bottom7 and 7–12 hold bottom1Number..bottom6Number.
     * currentTextId and the service's currentTextId index into this array, so they must stay
     * within 0..12.
     */
    private val descriptions = arrayOfNulls<TextView>(13)
    private val coolAppsHelper = CoolAppsHelper(this)

    /**
     * onServiceConnected casts the binder to MBackgroundService.LocalBinder, which works only for
     * a service bound in the same process. It then hands this activity to the service.
     */
    private var mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            mBackgroundService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val binder = service as MBackgroundService.LocalBinder
            mBackgroundService = binder.serverInstance
            if (mBackgroundService != null) {
                mBackgroundService?.setActivity(this@MainActivity)
            }
        }

    }

    private var mAd: RewardedVideoAd? = null
    private val handler = Handler()

    /**
     * Polling loop. Before the service is bound it keeps retrying every 100 ms. Once bound, it
     * refreshes the screen each tick and stops rescheduling as soon as the service reports stop.
     * checkPause restarts it through startTimer.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            if (mBackgroundService != null) {
                doRunnable()
                if (!mBackgroundService!!.stop) {
                    handler.postDelayed(this, 100)
                }
            } else
                handler.postDelayed(this, 100)
        }
    }

    /**
     * Order matters here. The preferences must be loaded before setNightModeStart, and the theme
     * must be set before setContentView. findViews must run before setChart, because setChart uses
     * the lateinit text views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        setNightModeStart()
        setContentView(R.layout.activity_main)

        // The service is started explicitly as well as bound, so its lifetime is not tied only to
        // this activity's binding.
        if (!MBackgroundService.isServiceRunning()){
            Log.d("halo", "halo starting new service")
            CommonTools.startBackService(this)
        }
        // Binding is asynchronous and its callback arrives later on the main thread, so
        // mBackgroundService is still null for the rest of onCreate. The runnable's retry path
        // covers that gap.
        mBindService()
        advert()
        initRateThisApp()
        findViews()
        setChart()
        startTimer()
        // The share helper gets its own InterstitialHelper, separate from the one advert() stores
        // for onClick, so the two keep separate counts with the same counter constant.
        shareHelper = ShareHelper(screenView, screen,
                InterstitialHelper(this, INTERSTITIAL_COUNTER, 0,
                        INTERSTITIAL_ID, this.getString(R.string.loading_ad)))
        coolAppsHelper.initCoolApps()
    }

    private fun mBindService() {
        val i = Intent(this, MBackgroundService::class.java)
        bindService(i, mConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // Only PERMISSION_STORAGE is handled, and only the first result is checked. When it is
        // granted, the share that needed the permission is run again.
        when (requestCode) {
            PERMISSION_STORAGE -> // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareHelper?.shareData(this)
                }
        }
    }

    /**
     * Unbinding a connection that is not bound throws, hence the catch. The polling chain ends
     * here, and the service is also told to drop its reference to this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopTimer()
        try {
            unbindService(mConnection)
            if (mBackgroundService != null) {
                mBackgroundService?.setActivity(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks up every view and attaches the click listeners. It has to finish before any tick or
     * click, because updateTexts, onClick and hideSketch use these lateinit fields.
     */
    private fun findViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setTitle(R.string.app_name)
        descriptions[0] = findViewById(R.id.bottom1)
        descriptions[1] = findViewById(R.id.bottom2)
        descriptions[2] = findViewById(R.id.bottom3)
        descriptions[3] = findViewById(R.id.bottom4)
        descriptions[4] = findViewById(R.id.bottom5)
        descriptions[5] = findViewById(R.id.bottom6)
        descriptions[6] = findViewById(R.id.bottom7)
        descriptions[7] = findViewById(R.id.bottom1Number)
        descriptions[8] = findViewById(R.id.bottom2Number)
        descriptions[9] = findViewById(R.id.bottom3Number)
        descriptions[10] = findViewById(R.id.bottom4Number)
        descriptions[11] = findViewById(R.id.bottom5Number)
        descriptions[12] = findViewById(R.id.bottom6Number)

        screenView = findViewById(R.id.screenLayout)
        speedText = findViewById(R.id.speed)
        buttonX = findViewById(R.id.buttonX)
        buttonY = findViewById(R.id.buttonY)
        buttonZ = findViewById(R.id.buttonZ)

        zoom = findViewById(R.id.zoom)
        pause = findViewById(R.id.pause)
        refresh = findViewById(R.id.refresh)
        screen = findViewById(R.id.screen)

        textButtonX = findViewById(R.id.textButtonX)
        textButtonY = findViewById(R.id.textButtonY)
        textButtonZ = findViewById(R.id.textButtonZ)

        averageText = findViewById(R.id.average)
        maxText = findViewById(R.id.max)
        timeText = findViewById(R.id.time)

        buttonX.setOnClickListener(this)
        buttonY.setOnClickListener(this)
        buttonZ.setOnClickListener(this)
        zoom.setOnClickListener(this)
        screen.setOnClickListener(this)
        pause.setOnClickListener(this)
        refresh.setOnClickListener(this)

        //find size of description textviews and give them all the same height
        descriptions[1]?.post(Runnable {
            // post() runs after layout, when the height has been measured. If bottom2 still
            // reports 0, nothing changes. Otherwise every description from index 1 to 12 takes
            // bottom2's height, and index 0 keeps its own.
            if ((descriptions[1]?.height ?: 0) > 0) {
                for (i in 1 until descriptions.size) {
                    descriptions[i]?.height = descriptions[1]?.height ?: 0
                }
            }
        })
    }

    /**
     * Adds a smart banner to adContainer and loads it. It also obtains the analytics and
     * rewarded-video instances, and creates the interstitialHelper that onClick needs, so this
     * must run before any click.
     */
    private fun advert() {
        val layout = findViewById<RelativeLayout>(R.id.adContainer)
        mAdView = AdView(this)
        mAdView.adSize = AdSize.SMART_BANNER
        mAdView.adUnitId = BANNER_ID
        layout.addView(mAdView)
        val adRequest = AdRequest.Builder()
                .build()
        mAdView.loadAd(adRequest)
        MobileAds.initialize(this, BANNER_ID)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        mAd = MobileAds.getRewardedVideoAdInstance(this)
        interstitialHelper = InterstitialHelper(this, INTERSTITIAL_COUNTER,
                0, INTERSTITIAL_ID, this.getString(R.string.loading_ad))
    }

    /**
     * With "BACKGROUND" off and the service bound, this records the stop flag and pauses a running
     * measurement. Example: stop is false, so wasStopped becomes false, and doPause sets stop to
     * true and stops the sensor and both timers.
     */
    override fun onPause() {
        super.onPause()
        if (!recreating) {
            background = sharedPreferences.getBoolean("BACKGROUND", false)
            if (!background && mBackgroundService != null) {
                wasStopped = mBackgroundService!!.stop
                if (!wasStopped) {
                    doPause()
                }
            }
        }
    }

    /**
     * This undoes onPause's pause using the background value read there. Example: wasStopped false
     * and background false, so doPause flips stop back to false and restarts the sensor and
     * timers. If the user had paused before leaving, wasStopped is true and measuring stays
     * paused.
     */
    override fun onResume() {
        super.onResume()
        if (!recreating) {
            if (!background && !wasStopped && mBackgroundService != null) {
                doPause()
            }
            background = sharedPreferences.getBoolean("BACKGROUND", false)

            // The "SCREEN" preference controls whether the display is kept on while this window is
            // visible.
            if (sharedPreferences.getBoolean("SCREEN", false)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
            // checkNight is set only when settings were opened. setNightMode sets recreating only
            // when it recreates; it stays true until the next onResume of this instance, so the
            // pause/resume handling runs at most once around a theme change.
            if (checkNight) {
                checkNight = false
                setNightMode()
            }
        }else
            recreating = false
    }

    /**
     * Recomputes the chart's data bounds and redraws it. It does nothing until the service is
     * bound. A NullPointerException thrown during the refresh is printed, not propagated.
     */
    private fun mNotify() {
        if (mBackgroundService != null) {
            try {
                chart?.data?.notifyDataChanged()
                chart?.notifyDataSetChanged()
                chart?.invalidate()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Registers this launch with RateThisApp and shows its rating dialog when the configured
     * criteria are met.
     */
    private fun initRateThisApp() {
        val config = RateThisApp.Config(2, 4)
        RateThisApp.init(config)
        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)
    }

    /**
     * super is not called, so Back does not finish the activity here; it opens the cool-apps view
     * inside mainContainer instead.
     */
    override fun onBackPressed() {
        val mainContainer = findViewById<View>(R.id.mainContainer)
        coolAppsHelper.openCoolApps(mainContainer)
    }


    //set night mode depending on settings
    private fun setNightModeStart() {
        val modeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val dayNight = sharedPreferences.getString("DAY_NIGHT", "0")
        when (dayNight) {
            "1" -> {
                modeManager.nightMode = UiModeManager.MODE_NIGHT_YES
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            }
            "2" -> {
                modeManager.nightMode = UiModeManager.MODE_NIGHT_NO
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            }
            else -> {
                modeManager.nightMode = UiModeManager.MODE_NIGHT_AUTO
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO)
            }
        }
    }

    /**
     * Like setNightModeStart, but it acts only when UiModeManager's current mode differs from the
     * preference. Example: the preference is "1" and the mode is already MODE_NIGHT_YES, so
     * nothing happens. Otherwise recreating is set before recreate() so the resulting pause/resume
     * is skipped.
     */
    private fun setNightMode() {
        val modeManager = getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        val dayNight = sharedPreferences.getString("DAY_NIGHT", "0")
        when (dayNight) {
            "1" -> if (modeManager.nightMode != UiModeManager.MODE_NIGHT_YES) {
                modeManager.nightMode = UiModeManager.MODE_NIGHT_YES
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                recreating = true
                recreate()
            }
            "2" -> if (modeManager.nightMode != UiModeManager.MODE_NIGHT_NO) {
                modeManager.nightMode = UiModeManager.MODE_NIGHT_NO
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                recreating = true
                recreate()
            }
            else -> if (modeManager.nightMode != UiModeManager.MODE_NIGHT_AUTO) {
                modeManager.nightMode = UiModeManager.MODE_NIGHT_AUTO
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO)
                recreating = true
                recreate()
            }
        }
    }

    /**
     * One polling tick: attach the chart data if it is not attached yet, copy the texts, move the
     * highlight, then redraw.
     */
    private fun doRunnable() {
        if (!dataSettled) {
            setData()
        }
        updateTexts()
        val textId = mBackgroundService?.currentTextId
        // The highlight moves only when the service's index changes. Example: current 2 and
        // service 5, so descriptions[2] gets textColor, descriptions[5] is highlighted, and
        // currentTextId becomes 5. A null index from the service is treated as 0.
        if (textId == null || textId != currentTextId) {
            descriptions[currentTextId]?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
            descriptions[textId ?: 0]?.setTextColor(ContextCompat.getColor(this, R.color.highLightedTextColor))

            currentTextId = textId ?: 0
        }

        mNotify()
    }

    /**
     * Copies the service's max, time, average and speed strings into the views. doReset later
     * reads three of these views back to save them.
     */
    private fun updateTexts() {
        if (mBackgroundService != null) {
            maxText.text = mBackgroundService?.maxText
            timeText.text = mBackgroundService?.timeText
            averageText.text = mBackgroundService?.averageText
            speedText.text = mBackgroundService?.speedText
        }
    }

    /**
     * Pending callbacks are removed first, so repeated calls never leave two polling loops
     * running.
     */
    private fun startTimer() {
        stopTimer()
        handler.postDelayed(runnable, 0)
    }

    private fun stopTimer() {
        handler.removeCallbacks(runnable)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Settings sets checkNight so that the next onResume reapplies the theme. The settings,
     * history and help screens are opened with FLAG_ACTIVITY_CLEAR_TOP. Each handled item returns
     * true, and any other item goes to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.settings -> {
                checkNight = true
                val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                return true
            }

            R.id.more -> {
                val browserIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"))
                startActivity(browserIntent)
                return true
            }

            R.id.shareApp -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                // The share text is built from string resources around the app name and ends with
                // the app's store listing address.
                sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.recDesc) + " " + resources.getString(R.string.app_name) + " " + resources.getString(R.string.recDesc2)
                        +
                        "\nhttps://play.google.com/store/apps/details?id=com.quanoria.android.apps.vibration.meter")
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.resources.getString(R.string.app_name) + " " + resources.getString(R.string.recTitle))
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)))
                return true
            }

            R.id.rate -> {
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.quanoria.android.apps.vibration.meter"))
                startActivity(intent)
                return true
            }

            R.id.history -> {
                val intent = Intent(this@MainActivity, RecycleActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                return true
            }

            R.id.help -> {
                val intent = Intent(this@MainActivity, HelpActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                return true
            }
            // Handle other action bar items...
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Configures the chart once in onCreate and again after each reset. Touch, drag and scaling
     * are off, and the legend is hidden. The right axis draws 15 evenly forced labels from −12 to
     * 12, a step of 24/14 ≈ 1.71, which matches doZoom's unzoomed range.
     */
    private fun setChart() { //create chart
        val light = Typeface.create(getString(R.string.fontFamilyLight), Typeface.NORMAL)
        // mBackgroundService is still null during onCreate, so this call does nothing there. When
        // called from doReset, it shows the service's freshly reset values.
        updateTexts()

        chart = findViewById(R.id.chart)

        chart?.setViewPortOffsets(resources.getInteger(R.integer.left).toFloat(), resources.getInteger(R.integer.top).toFloat(), resources.getInteger(R.integer.right).toFloat(), resources.getInteger(R.integer.bottom).toFloat())
        chart?.contentDescription = ""
        val desc = Description()
        desc.text = ""
        chart?.description = desc
        chart?.setTouchEnabled(false)
        chart?.isDragEnabled = false
        chart?.setScaleEnabled(false)

        chart?.setPinchZoom(false)
        chart?.setDrawGridBackground(false)
        chart?.setMaxHighlightDistance(400f)
        chart?.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundColor))

        val legend = chart?.legend
        legend?.isEnabled = false

        val xAxis = chart?.xAxis
        xAxis?.setLabelCount(5, false)
        xAxis?.setDrawLabels(true)
        xAxis?.typeface = light
        xAxis?.isEnabled = true
        xAxis?.axisLineColor = ContextCompat.getColor(this, R.color.textColor)
        xAxis?.textColor = ContextCompat.getColor(this, R.color.textColor)
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.setDrawGridLines(false)
        xAxis?.axisLineColor = ContextCompat.getColor(this, R.color.textColor)

        val leftAxis = chart?.axisLeft
        // The left axis labels use the chart's drawingCacheBackgroundColor, while the right axis,
        // which carries the range and limit lines, uses textColor.
        leftAxis?.textColor = chart?.drawingCacheBackgroundColor ?: 0
        leftAxis?.axisLineColor = ContextCompat.getColor(this, R.color.textColor)

        leftAxis?.setDrawGridLines(false)

        val rightAxis = chart?.axisRight
        rightAxis?.setLabelCount(15, true)
        rightAxis?.textColor = ContextCompat.getColor(this, R.color.textColor)
        rightAxis?.position = YAxis.YAxisLabelPosition.OUTSIDE_CHART
        rightAxis?.setDrawGridLines(true)
        rightAxis?.axisLineColor = ContextCompat.getColor(this, R.color.textColor)
        rightAxis?.axisMaximum = 12f
        rightAxis?.axisMinimum = -12f

        rightAxis?.typeface = light
        if (rightAxis != null) {
            addLimitLines(rightAxis, -12, 12, light)
        }

        mNotify()
    }

    /**
     * Old limit lines are removed first so repeated zooms do not stack them. The upper bound max
     * carries the "[m/s^2]" label and the lower bound min carries "[s]".
     */
    private fun addLimitLines(yAxis: YAxis, min: Int, max: Int, light: Typeface) {
        yAxis.removeAllLimitLines()
        val upperLine = LimitLine(max.toFloat(), "[m/s^2]")
        upperLine.textColor = ContextCompat.getColor(this, R.color.textColor)
        upperLine.lineColor = ContextCompat.getColor(this, R.color.textColor)
        upperLine.lineWidth = 0.5f
        upperLine.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
        upperLine.typeface = light
        yAxis.addLimitLine(upperLine)

        val lowerLine = LimitLine(min.toFloat(), "[s]")
        lowerLine.typeface = light
        lowerLine.textColor = ContextCompat.getColor(this, R.color.textColor)
        lowerLine.lineColor = ContextCompat.getColor(this, R.color.textColor)
        lowerLine.lineWidth = 0.5f
        lowerLine.labelPosition = LimitLine.LimitLabelPosition.LEFT_TOP
        yAxis.addLimitLine(lowerLine)
    }

    /**
     * Every click on these views advances the interstitial counter before the action itself runs.
     */
    override fun onClick(v: View) { //check interstitial
        interstitialHelper.checkInterstitialCounter()

        if (v === zoom) {
            doZoom()
        } else if (v === pause) {
            doPause()
        } else if (v === refresh) {
            askForDelete()
        } else if (v === buttonX) {
            hideSketch(0)
        } else if (v === buttonY) {
            hideSketch(1)
        } else if (v === buttonZ) {
            hideSketch(2)
        }
    }

    /**
     * Inverts the service's stop flag, then lets checkPause bring the icon, the sensor and both
     * timers into line with the new value. Example: stop false becomes true, so polling, the
     * sensor and the service timer all stop.
     */
    override fun doPause() {
        if (mBackgroundService != null) {
            mBackgroundService?.setStopAndSendDataToWear(!mBackgroundService!!.stop)
        }
        checkPause()
    }

    /**
     * Toggles the right axis between ±5 (zoomed, showing the zoom_out icon) and ±12 (showing the
     * zoom_in icon). The limit lines are rebuilt at the new bounds.
     */
    private fun doZoom() {
        val max: Int
        val min: Int
        if (!zoomed) {
            zoom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoom_out))
            zoomed = true
            max = 5
            min = -5
        } else {
            zoom.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.zoom_in))
            zoomed = false
            max = 12
            min = -12
        }

        val rightAxis = chart?.axisRight
        rightAxis?.axisMaximum = max.toFloat()
        rightAxis?.axisMinimum = min.toFloat()
        if (rightAxis != null) {
            val light = Typeface.create(getString(R.string.fontFamilyLight), Typeface.NORMAL)
            addLimitLines(rightAxis, min, max, light)
        }

        mNotify()
    }

    /**
     * id 0, 1 and 2 stand for X, Y and Z. Each one flips the visibility flag kept in the service
     * and swaps its button's background and text colour. Example: visibilitySetX true leads to the
     * hide background, colorX text and a false flag. If the service is unbound, the visible
     * styling is applied and the flag assignment is skipped.
     */
    private fun hideSketch(id: Int) {
        when (id) {
            0 ->
                if (mBackgroundService != null && mBackgroundService!!.visibilitySetX) {
                    buttonX.background = ContextCompat.getDrawable(this, R.drawable.button_bg_x_hide)
                    textButtonX.setTextColor(ContextCompat.getColor(this, R.color.colorX))
                    mBackgroundService?.visibilitySetX = false
                } else {
                    buttonX.background = ContextCompat.getDrawable(this, R.drawable.button_bg_x)
                    textButtonX.setTextColor(ContextCompat.getColor(this, R.color.backgroundColor))
                    mBackgroundService?.visibilitySetX = true
                }
            1 ->
                if (mBackgroundService != null && mBackgroundService!!.visibilitySetY) {
                    buttonY.background = ContextCompat.getDrawable(this, R.drawable.button_bg_y_hide)
                    textButtonY.setTextColor(ContextCompat.getColor(this, R.color.colorY))
                    mBackgroundService?.visibilitySetY = false
                } else {
                    buttonY.background = ContextCompat.getDrawable(this, R.drawable.button_bg_y)
                    textButtonY.setTextColor(ContextCompat.getColor(this, R.color.backgroundColor))
                    mBackgroundService?.visibilitySetY = true
                }
            2 ->
                if (mBackgroundService != null && mBackgroundService!!.visibilitySetZ) {
                    buttonZ.background = ContextCompat.getDrawable(this, R.drawable.button_bg_z_hide)
                    textButtonZ.setTextColor(ContextCompat.getColor(this, R.color.colorZ))
                    mBackgroundService?.visibilitySetZ = false
                } else {
                    buttonZ.background = ContextCompat.getDrawable(this, R.drawable.button_bg_z)
                    textButtonZ.setTextColor(ContextCompat.getColor(this, R.color.backgroundColor))
                    mBackgroundService?.visibilitySetZ = true
                }
        }
        mNotify()
    }

    /**
     * Attaches the service's LineData the first time it is non-null. The pause icon is refreshed
     * at that moment so that it matches the service's state after connecting.
     */
    private fun setData() {
        if (mBackgroundService != null) {
            val data = mBackgroundService?.getLineData()
            if (data != null) {
                dataSettled = true
                checkPauseIcon()
                chart?.data = data
            }
        }
    }

    /**
     * The order matters here. The displayed time, average and max are saved to the database,
     * together with the current date and the service's file name, before the service resets its
     * values. A null file name is stored as the text "null". Then the chart is cleared, the
     * highlight goes back to index 0, sample data is filled in, and the chart is rebuilt and
     * reattached.
     */
    override fun doReset() {
        val databaseHelper = DatabaseHelper(this)
        val db = databaseHelper.db

        val timeNow = CommonTools.currentDate
        val time = timeText.text.toString()
        val average = averageText.text.toString()
        val max = maxText.text.toString()
        val fileName = mBackgroundService?.currentFileName

        databaseHelper.insertData(db, timeNow, time, average, max, fileName.toString())

        chart?.clear()

        mBackgroundService?.doRefresh()
        mBackgroundService?.refreshValues()

        descriptions[currentTextId]?.setTextColor(ContextCompat.getColor(this, R.color.textColor))
        currentTextId = 0
        mBackgroundService?.fillWithSampleData()
        setChart()
        dataSettled = false
        setData()
    }

    /**
     * Only the positive button resets. Cancel closes the dialog without any other effect.
     */
    private fun askForDelete() {
        AlertDialog.Builder(this)
                .setMessage(this.getString(R.string.safeDelete2))
                .setPositiveButton(R.string.safeDelete) { _, _ -> doReset() }
                .setNegativeButton(R.string.cancel) { _, _ -> }
                .show()
    }

    /**
     * Shows the pause icon while measuring runs, and the play icon when it is stopped or the
     * service is unbound.
     */
    private fun checkPauseIcon() {
        if (mBackgroundService != null && !mBackgroundService!!.stop) {
            pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pause_72))
        } else {
            pause.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.play_72))
        }
    }

    /**
     * When stopped, it stops polling, the sensor and the service timer. Otherwise, including the
     * unbound case, it restarts polling; the service calls are skipped while it is null.
     */
    private fun checkPause() {
        checkPauseIcon()
        if (mBackgroundService != null && mBackgroundService!!.stop) {
            stopTimer()
            mBackgroundService?.stopSensor()
            mBackgroundService?.stopTimer()
        } else {
            mBackgroundService?.startSensor()
            startTimer()
            mBackgroundService?.startTimer()
        }
    }

    companion object {

        const val SET_LINE_WIDTH = 1.5f
        /**
         * Passed to every InterstitialHelper as its counter.
         */
        const val INTERSTITIAL_COUNTER = 5
        const val BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
        const val INTERSTITIAL_ID = "ca-app-pub-0000000000000000/1111111111"
        const val PERMISSION_STORAGE_CSV = 3
        const val APP_VERSION = "1.04"
        const val SENDING_FILE_NAME = "vibration_meter_data.CSV"
        /**
         * The request code that onRequestPermissionsResult checks; a grant there reruns sharing.
         * PERMISSION_STORAGE_CSV is not handled in this activity.
         */
        const val PERMISSION_STORAGE = 2
    }
}
