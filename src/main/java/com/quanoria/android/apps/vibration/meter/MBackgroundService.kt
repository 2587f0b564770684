/*
 * Measures vibration in a foreground service: onSensorChanged low-pass filters accelerometer
 * samples into the shared gravity and acceleration arrays, and a 100 ms handler tick (doRunnable)
 * reads them. Each tick feeds the three chart line sets, updates the time, max and average texts,
 * plays optional alerts, buffers a text line for the session file and pushes values to a paired
 * wearable. A bound activity reads the public texts and getLineData() through LocalBinder.
 * Wearable messages arrive in onDataChanged and are handled by the activity when one is attached,
 * otherwise here. mStopService flushes the file, saves a database record and releases everything.
 */
package com.quanoria.android.apps.vibration.meter

import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.util.Log

import com.quanoria.android.apps.vibration.meter.helpers.CommonTools
import com.quanoria.android.apps.vibration.meter.helpers.DatabaseHelper
import com.quanoria.android.apps.vibration.meter.helpers.FileTools
import com.quanoria.android.apps.vibration.meter.wear.WearCoordinator
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.wearable.DataApi
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable

import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.math.sqrt

class MBackgroundService
    : Service(), SensorEventListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, DataClient.OnDataChangedListener {


    // Chart x position in seconds: it grows by 0.1 per tick of measureDelay ms, and also while the
    // chart is pre-filled with zero points.
    private var counter = 0f
    private lateinit var sharedPreferences:SharedPreferences
    private val measureDelay = 100 //10x per second = 100ms
    private var sensorManager: SensorManager? = null
    // Time value of the last wearable message seen, whether it was handled or skipped as a
    // duplicate; starts at 0, so the first message always passes the 10 ms check.
    private var lastTime = 0L

    // Chart entries for each axis; after trimming in updateData each holds at most POINTS_VISIBLE
    // entries.
    private val xList = ArrayList<Entry>()
    private val yList = ArrayList<Entry>()
    private val zList = ArrayList<Entry>()
    // Low-pass filtered gravity estimate for x, y and z.
    private val gravity = FloatArray(3)
    // Indexes 0 to 2 hold the smoothed linear acceleration per axis; index 3 holds the smoothed
    // magnitude that drives the texts, alerts and scale.
    private val acceleration = FloatArray(4)

    private val POINTS_VISIBLE = 100

    private var sound: MediaPlayer? = null
    private var activity: WeakReference<Activity>? = null
    // Pending file lines, flushed by writeBufferedLines.
    private var dataToFile = StringBuilder()
    private var readingCount: Int = 0
    private var mBinder:IBinder = LocalBinder()
    private var serviceConnector: ServiceConnector? = null
    private val wearCoordinator = WearCoordinator()
    private var shouldUpdateWear=true

    // Receives the broadcast fired by the notification's close action and shuts the service down.
    private var stopServiceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context,
                               intent: Intent) { // Stop service via intent

            mStopService(activity)

        }
    }

    // Bound clients in the same process get the service object itself and call its public members
    // directly.
    inner class LocalBinder: Binder() {
        val serverInstance: MBackgroundService
            get() = this@MBackgroundService
    }

    // The order matters: preferences load first because checkSound and onTaskRemoved read them.
    // doRefresh builds the line sets that fillWithSampleData and the timer write into.
    // refreshValues resets the counter before the pre-fill, so the zero points start at x = 0.
    // START_STICKY asks the system to restart the service if it is killed.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        super.onStartCommand(intent, flags, startId)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        sound= MediaPlayer.create(this, R.raw.sound)
        //wear
        initGoogleApiClient(this)
        addNotification()
        refreshValues()
        startSensor()
        // The filter state starts from zero, so early ticks show gravity leaking into acceleration
        // until the low-pass estimate settles.
        gravity[0] = 0f
        gravity[1] = 0f
        gravity[2] = 0f

        acceleration[0] = 0f
        acceleration[1] = 0f
        acceleration[2] = 0f
        acceleration[3] = 0f

        doRefresh()
        fillWithSampleData()
        startTimer()

        serviceRunning = true

        return START_STICKY


    }

    // addApiIfAvailable lets the client connect even on devices without the Wearable API;
    // onConnected then checks which API is actually present.
    private fun initGoogleApiClient(context: Context) {


        googleApiClient = GoogleApiClient.Builder(context)
            .addApiIfAvailable(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()

        googleApiClient?.connect()

    }

    // The service outlives a swiped-away task only when the BACKGROUND preference is on and
    // measuring is not paused.
    override fun onTaskRemoved(rootIntent: Intent) {
        if(!sharedPreferences.getBoolean("BACKGROUND",false) || stop) {

            mStopService(activity)

        }
    }
    // Timer and sensor stop first, so no new line is appended while the buffer is flushed and the
    // record saved. The record stores the current time, average and max texts and the session file
    // name. If any step throws, the remaining steps are skipped, but serviceRunning is still
    // cleared below.
    fun mStopService(activity: WeakReference<Activity>?) {

        try {

            stopTimer()
            stopSensor()
            // Lines still buffered are appended, so the file holds every reading of the record.
            writeBufferedLines()

            val helper = DatabaseHelper(this)
            helper.insertData(
                helper.db,
                CommonTools.currentDate,
                timeText.toString(),
                averageText.toString(),
                maxText.toString(),
                currentFileName.toString()
            )
            try{
                // Below API 16 the receiver was never registered and unregister throws
                // IllegalArgumentException.
                unregisterReceiver(stopServiceReceiver)//prevent leak
            }catch (e:IllegalArgumentException){
                e.printStackTrace()
            }
            sound?.release()
            // The bound activity is closed along with the service when it is still alive.
            activity?.get()?.finish()

            // The wearable is told the app stopped before the listener is removed and the client
            // disconnected.
            wearCoordinator.sendInfoToWearApp(googleApiClient,"/mobile-wear-stop-app")
            Wearable.DataApi.removeListener(googleApiClient, this)

            if (googleApiClient?.isConnected == true) {
                googleApiClient?.disconnect()
            }

            stopSelf()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        serviceRunning = false
    }

    override fun onDestroy() {
        // After the close action or a task-removed stop, mStopService has already saved the
        // record and cleared serviceRunning, so the record is not saved a second time.
        if (isServiceRunning()) mStopService(activity)

        super.onDestroy()
    }
    // Chart line sets, rebuilt by setData on every refresh; they stay null until the first
    // doRefresh.
    private var setX: LineDataSet? = null
    private var setY: LineDataSet? = null
    private var setZ: LineDataSet? = null


    // Reads false and ignores writes while the X set does not exist yet; the Y and Z properties
    // below behave the same way.
    var visibilitySetX: Boolean
        get() = setX?.isVisible?:false
        set(b) { setX?.isVisible = b }

    var visibilitySetY: Boolean
        get() = setY?.isVisible?:false
        set(b) { setY?.isVisible = b }

    var visibilitySetZ: Boolean
        get() = setZ?.isVisible?:false
        set(b) { setZ?.isVisible = b }

    // Rebuilds the three line sets over the shared entry lists, keeping each set's visibility from
    // the previous sets. On the first call every set is visible.
    private fun setData() {

        // An empty list gets a single (0, 0) entry, so each set starts with one point.
        if (xList.isEmpty()) {
            xList.add(Entry(0f, 0f))
            yList.add(Entry(0f, 0f))
            zList.add(Entry(0f, 0f))

        }

        var x = true
        var y = true
        var z = true
        if (setX != null) {
            x = setX?.isVisible ?: false
            y = setY?.isVisible ?: false
            z = setZ?.isVisible ?: false
        }


        setX = LineDataSet(xList, "X")
        setX!!.color = ContextCompat.getColor(this,R.color.colorX)
        setX!!.lineWidth = MainActivity.SET_LINE_WIDTH
        setX!!.axisDependency = YAxis.AxisDependency.RIGHT
        setX!!.fillAlpha = 65
        setX!!.fillColor =ContextCompat.getColor(this,R.color.colorX)
        setX!!.highLightColor =ContextCompat.getColor(this,R.color.colorX)
        setX!!.setDrawCircles(false)
        setX!!.setDrawCircleHole(false)
        setX!!.isVisible = x

        setY = LineDataSet(yList, "Y")
        setY!!.axisDependency = YAxis.AxisDependency.RIGHT
        setY!!.color =                ContextCompat.getColor(this,R.color.colorY)
        setY!!.lineWidth = MainActivity.SET_LINE_WIDTH
        setY!!.fillAlpha = 65
        setY!!.fillColor =  ContextCompat.getColor(this,R.color.colorY)
        setY!!.setDrawCircles(false)
        setY!!.setDrawCircleHole(false)
        setY!!.highLightColor = ContextCompat.getColor(this,R.color.colorY)
        setY!!.isVisible = y

        setZ = LineDataSet(zList, "Z")
        setZ!!.axisDependency = YAxis.AxisDependency.RIGHT
        setZ!!.color =                ContextCompat.getColor(this,R.color.colorZ)
        setZ!!.lineWidth = MainActivity.SET_LINE_WIDTH
        setZ!!.fillAlpha = 65
        setZ!!.setDrawCircles(false)
        setZ!!.fillColor = ContextCompat.getColor(this,R.color.colorZ)
        setZ!!.setDrawCircleHole(false)
        setZ!!.highLightColor =ContextCompat.getColor(this,R.color.colorZ)
        setZ!!.isVisible = z

    }

    // Returns null until setData has run. Otherwise each call wraps the current three sets in a
    // new LineData with white 9-size value labels.
    fun getLineData(): LineData? {
        if (setZ == null)
            return null
        val data = LineData(setX,setY,setZ)
        data.setValueTextColor(Color.WHITE)
        data.setValueTextSize(9f)

        return data
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    // Only on API 16 and up does the service register the stop receiver and go foreground. The
    // close action broadcasts the same action string the receiver filters on, so tapping it ends
    // up in mStopService. Tapping the notification body opens MainActivity.
    private fun addNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            val filter = IntentFilter("myMapWebserver")
            val intent = Intent("myMapWebserver")
            // Channels exist only from API 26; below that NotificationCompat ignores the id.
            val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createChannel()
            } else {
                "halo"
            }

            registerReceiver(stopServiceReceiver, filter)
            val pendingActionIntent =
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationBuilder =
                NotificationCompat.Builder(this, channelId)
                    .setContentTitle(getText(R.string.app_name))
                    .setContentText(resources.getString(R.string.measuring))
                    .setOngoing(true)
                    .setColor(ContextCompat.getColor(this,R.color.textColor))
                    .setColorized(true)
                    .addAction(
                        NotificationCompat.Action.Builder(R.drawable.ic_close_white_24dp,getString(R.string.close), pendingActionIntent)
                            .build())
            // Devices below Lollipop get a different small icon resource.
            if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                notificationBuilder.setSmallIcon(R.drawable.notification)
            }else{
                notificationBuilder.setSmallIcon(R.drawable.notification2)
            }
            val mainIntent = Intent(this, MainActivity::class.java)

            val pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0)

            notificationBuilder.setContentIntent(pendingIntent)

            val notification = notificationBuilder.build()

            startForeground(NOTIFICATION_ID, notification)
        }

    }

    // Registers a low-importance channel with lights in the text colour and returns its id for the
    // builder.
    @Synchronized
    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(): String {
        val mNotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val mChannel = NotificationChannel("halo channel", "halo channel vibration", NotificationManager.IMPORTANCE_LOW)

            mChannel.enableLights(true)
            mChannel.lightColor = ContextCompat.getColor(this,R.color.textColor)
            mNotificationManager.createNotificationChannel(mChannel)


        return "halo channel"


    }

    // Runs a standard low-pass filter with alpha 0.8: gravity = 0.8 × gravity + 0.2 × sample.
    // Linear acceleration is the sample minus gravity, averaged with its previous value. For
    // example, a first z sample of 9.81 gives gravity 1.962 and acceleration (0 + 9.81 − 1.962) /
    // 2 = 3.924. The magnitude of the three axes is then averaged with the previous magnitude into
    // index 3.
    override fun onSensorChanged(event: SensorEvent) {
        val mySensor = event.sensor

        if (mySensor.type == Sensor.TYPE_ACCELEROMETER) {

            val alpha = 0.8f

            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0]
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1]
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2]

            acceleration[0] = (acceleration[0] + event.values[0] - gravity[0]) / 2
            acceleration[1] = (acceleration[1] + event.values[1] - gravity[1]) / 2
            acceleration[2] = (acceleration[2] + event.values[2] - gravity[2]) / 2

            val magnitude = sqrt(acceleration[0] * acceleration[0] + acceleration[1] * acceleration[1] + acceleration[2] * acceleration[2])

            acceleration[3] = (acceleration[3] + magnitude) / 2

        }

    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    // Samples arrive at SENSOR_DELAY_GAME, faster than the 100 ms tick, so each tick reads the
    // latest smoothed values rather than every sample.
    fun startSensor() {

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        sensorManager?.registerListener(this, sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)


    }
    // Clearing the manager makes a second call do nothing.
    fun stopSensor(){
        if (sensorManager != null) {
            sensorManager!!.unregisterListener(this)
            sensorManager = null
        }
    }

    var averageText: String?=null
        private set

    var maxText: String?=null
        private set

    private var readingSum = 0f
    private var max = 0f
    // Running mean over every tick since refreshValues: readings 0.2 and 0.4 give sum 0.6, count
    // 2, average 0.3.
    private fun checkAverage(current: Float) {
        readingSum += current
        readingCount++

        averageText = CommonTools.formatNumber(readingSum / readingCount,2)


    }

    // Only a strictly higher reading updates maxText. A session that never rises above 0 keeps the
    // "0.00" set by doRefresh.
    private fun checkMax(current: Float) {
        if (max < current) {
            max = current

            maxText = CommonTools.formatNumber(max,2)
        }


    }

    // Uses the looper of the thread that creates the service, so each tick runs on that thread.
    private var handler: Handler = Handler()
    // Reposts itself every measureDelay ms until stop is set. The check here ends the loop even if
    // the pause path did not remove the callback.
    private val runnable = object : Runnable {
        @Synchronized
        override fun run() {


            doRunnable()

            if (!stop) {
                handler.postDelayed(this, measureDelay.toLong())
            }else{
                stopTimer()
            }

        }
    }

    // One tick. Each axis under 0.01 in absolute value is zeroed in the shared array and plotted
    // as 0. The magnitude then drives the speed text, alerts, max, average, description and file
    // line. Values go to the wearable only while updates are enabled.
    private fun doRunnable(){

        (0..2).forEach {
            if (abs(acceleration[it]) >= 0.01) {
                updateData(acceleration[it],it)
            } else {
                acceleration[it] = 0f
                updateData(acceleration[it],it)
            }
        }

        // Magnitudes below 0.01 show as 0.00.
        speedText = if (acceleration[3] >= 0.01) {
            CommonTools.getSuperscript(
                "= " + CommonTools.formatNumber(acceleration[3],2) + " m/",
                ""
            )
        } else {
            CommonTools.getSuperscript("= 0.00 m/", "")
        }
        checkSound()

        counter += .1f

        checkMax(acceleration[3])
        checkAverage(acceleration[3])

        checkDescriptions(abs(acceleration[3]))
        updateTimerAndFile()
        if(shouldUpdateWear)
            wearCoordinator.updateWearApp(googleApiClient,acceleration,maxText.orEmpty(),averageText.orEmpty(),getScale(acceleration[3]))
    }

    // The ALERTS preference chooses between no alert ("0"), intensity levels ("1") and a custom
    // acceleration threshold ("2"); any other value does nothing.
    private fun checkSound() {
        val alertPosition = sharedPreferences.getString("ALERTS","0")

        when(alertPosition){
            "0"-> return
            "1"->{
                //Intensity
                checkIntensity()
            }
            "2"->{
                // The threshold is compared strictly: a stored 100 means 0.1, and a reading of
                // exactly 0.1 plays nothing.
                checkAcceleration()
            }
        }
    }

    private fun checkAcceleration() {
        val storedThreshold = sharedPreferences.getInt("ACCELERATION_NEW", 100)
        // zero is treated as 1
        val threshold = if(storedThreshold==0) 1
        else storedThreshold

        // The threshold is stored as an int scaled by 1000,
        // so 3 means 0.003.
        if(acceleration[3]>threshold.toFloat() / 1000){
            playSound()
        }
    }

    // Sounds when the magnitude passes the boundary for the chosen INTENSITY position: "0" needs
    // more than 0.0167, and "1" to "4" need more than 0.13734, 0.9025, 3.3354 and 12.1644. For
    // example, 1.0 with "2" passes .0167, .13734 and .9025 and plays; with "3" it fails 3.3354 and
    // stays silent. Positions outside "0" to "4" never play.
    private fun checkIntensity() {
        val spinnerPosition = sharedPreferences.getString("INTENSITY", "0")

        if (acceleration[3] > .0167) {
            if (spinnerPosition == "0") {
                playSound()
            }else{
                if (acceleration[3] > .13734) {
                    if (spinnerPosition == "1") {
                        playSound()
                    }else{

                        if (acceleration[3] > .9025) {
                            if (spinnerPosition == "2") {
                                playSound()
                            }else{
                                if (acceleration[3] > 3.3354) {
                                    if (spinnerPosition == "3") {
                                        playSound()
                                    }else{

                                        if (acceleration[3] > 12.1644) {
                                            if (spinnerPosition == "4") {
                                                playSound()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // If the clip is already playing, it is stopped, released and recreated, so it starts again
    // from the beginning. If creation returns null, nothing plays.
    private fun playSound(){

        if(sound!=null && sound!!.isPlaying){
            sound!!.stop()
            sound!!.release()
            sound = MediaPlayer.create(this, R.raw.sound)
        }
        sound?.start()
    }

    // Level 1 to 6 from checkDescriptions; 0 means no reading since the last refresh.
    var currentTextId = 0
        private set

    // Uses the same five boundaries as checkIntensity and getScale. For example, 0.5 falls between
    // 0.13734 and 0.9025 and gives level 3.
    private fun checkDescriptions(reading: Float) {
        val textId = if (reading < .0167) {
            1
        } else {
            if (reading < .13734) {
                2
            } else {
                if (reading < .9025) {
                    3
                } else {
                    if (reading < 3.3354) {
                        4
                    } else {
                        if (reading < 12.1644) {
                            5
                        } else {
                            6
                        }
                    }
                }
            }
        }
        if(textId!=currentTextId){

            currentTextId = textId

        }
    }

    // Removing any pending run first keeps a second call from starting a second posting chain.
    fun startTimer() {

        stopTimer()

        handler.postDelayed(runnable, 0)

    }

    fun stopTimer() {

        handler.removeCallbacks(runnable)

    }

    var speedText: SpannableStringBuilder?=null
        private set
    var timeText: String?=null
        private set

    private var dataToFileCounter = 0

    // POINTS_VISIBLE / (1000 / measureDelay) is 100 / 10 = 10 s, the span of the zero pre-fill.
    // After the pre-fill the counter is about 10.1, so the first tick at about 10.2 shows roughly
    // 200 ms. The shown time is cut to whole seconds; the milliseconds go only into the file line.
    private fun updateTimerAndFile() {



        val time = ((counter - POINTS_VISIBLE / (1000 / measureDelay)) * 1000).toInt().toLong()
        val hours = time / (3600 * 1000)
        val remaining = time % (3600 * 1000)
        val minutes = remaining / (60 * 1000)
        val remainingInMinute = remaining%(60 * 1000)
        val seconds = remainingInMinute/ 1000
        val milliseconds =  remainingInMinute%1000

        timeText = "${CommonTools.convertNumber(hours,2)}:" +
                "${CommonTools.convertNumber(minutes,2)}:" +
                "${CommonTools.convertNumber(seconds,2)}"

        // Each line holds x#y#z#date#HH:MM:SS.mmm, with six decimals per axis.
        dataToFileCounter++
        dataToFile.append(CommonTools.formatNumber(acceleration[0], 6)).append("#")
            .append(CommonTools.formatNumber(acceleration[1], 6)).append("#")
            .append(CommonTools.formatNumber(acceleration[2], 6)).append("#")
            .append(CommonTools.currentDateShort).append("#")
            .append(timeText).append(".")
            .append(CommonTools.convertNumber(milliseconds,3)).append("\n")


        // The counter is raised before the check, so the buffer is flushed after every 26 lines,
        // about 2.6 s of readings.
        if(dataToFileCounter > 25){

            writeBufferedLines()

        }

    }

    /** Appends the buffered lines, if any, to the current file and empties the buffer. */
    private fun writeBufferedLines() {
        // An empty buffer is not written, so a second flush with nothing new adds nothing to the
        // file.
        if (dataToFile.isNotEmpty()) FileTools.writeToFile(dataToFile.toString(), this, currentFileName.toString())
        dataToFile = StringBuilder()
        dataToFileCounter = 0
    }

    // Adds POINTS_VISIBLE + 1 zero points per axis (0..100 inclusive), advancing the counter 0.1
    // each time. The chart opens full, and updateData trims each set back to 100. It is skipped
    // when the list already holds 100 or more entries.
    fun fillWithSampleData() {


        if (xList.size < POINTS_VISIBLE) {

            (0..POINTS_VISIBLE).forEach{

                (0..2).forEach {
                    updateData(0f,it)
                }

                counter += .1f
            }


        }
    }

    // Clears the live values and statistics but not the texts, lists or file; doRefresh handles
    // those.
    fun refreshValues() {

        acceleration[0] = 0f
        acceleration[1] = 0f
        acceleration[2] = 0f
        acceleration[3] = 0f

        counter = 0f

        max = 0f
        readingSum = 0f
        readingCount = 0

    }

    // Positions 0, 1 and 2 map to X, Y and Z; any other position falls back to X. Nothing is added
    // while the sets are null. Each entry is placed at the current counter.
    private fun updateData(value: Float,position: Int) {

        val set = when(position){
            0->{
                setX?.values = xList
                setX
            }
            1->{
                setY?.values = yList
                setY
            }
            2->{
                setZ?.values = zList
                setZ
            }
            else->{setX?.values = xList
                setX
            }
        }

        set?.addEntry(Entry(counter, value))

        // Once a set holds more than POINTS_VISIBLE entries, the oldest is dropped, so the chart
        // scrolls with a fixed width.
        if (set?.entryCount ?: 0 > POINTS_VISIBLE) {

            set?.removeFirst()
            set?.setDrawFilled(false)


        }

    }

    var stop:Boolean = false
    private set

    var currentFileName: String? = null
        private set

    // Changes the pause flag and tells the wearable to pause or resume. Stopping the timer and
    // sensor is up to the caller.
    fun setStopAndSendDataToWear(b: Boolean) {
        stop=b
        sendStopDataToWear(b)
    }
    private fun sendStopDataToWear(b:Boolean){
        if(b){
            wearCoordinator.sendInfoToWearApp(googleApiClient,"/mobile-wear-pause")
        }else{
            wearCoordinator.sendInfoToWearApp(googleApiClient,"/mobile-wear-resume")

        }
    }



    // Starts a new session. Lines still buffered go to the old file before currentFileName
    // switches to a name built from the current date. The texts are reset, the entry lists cleared
    // and the line sets rebuilt with their old visibility.
    fun doRefresh() {

        // Lines still buffered belong to the file being closed, not to the new one.
        writeBufferedLines()

        currentFileName = "${CommonTools.currentDate}.txt"

        FileTools.writeToFile("", this, currentFileName.toString())

        maxText = "0.00"
        timeText = "00:00:00"
        averageText = "0.00"
        speedText = CommonTools.getSuperscript("= 0.00 m/", "")


        xList.clear()
        yList.clear()
        zList.clear()

        currentTextId=0

        setData()

    }

    // Maps the magnitude to the label sent to the wearable, using the same five boundaries as
    // checkDescriptions. For example, 0.05 gives "II-III".
    private fun getScale(reading: Float): String {
        if(reading <.0167) {
            return "I"
        }else if(reading <.13734) {
            return "II-III"
        }else if(reading <.9025) {
            return "IV-V"
        }else if(reading <3.3354) {
            return "VI-VII"
        }else if(reading <12.1644) {
            return "VIII"
        }else {
            return "IX-X+"
        }
    }

    // serviceConnector keeps a direct reference to the same object, and reset and pause messages
    // are delegated to it. Passing null detaches both references.
    fun setActivity(activity: MainActivity?) {
        try {

            if (activity != null){
                // The activity is held weakly so the service does not keep it alive.
                serviceConnector = activity
                this.activity = WeakReference(activity)
            }
            else{
                serviceConnector = null
                this.activity = null
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Handles only data items carrying a "message" string. For example, with lastTime 1000 a
    // message at time 1005 is skipped, yet lastTime still becomes 1005.
    override fun onDataChanged(dataEventBuffer: DataEventBuffer) {

        for (event in dataEventBuffer) {
            val item = event.dataItem
            val dataMap = DataMapItem.fromDataItem(item).dataMap
            // Messages arriving within 10 ms of the previous one
            // are treated as duplicates and ignored.

            if(dataMap != null) {
                if (dataMap.getString("message") != null) {
                    val timeBetween = abs(lastTime - dataMap.getLong("time"))
                    if(timeBetween>10){
                        val message = dataMap.getString("message")
                        checkMessage(
                            message!!,
                            timeBetween
                        )
                    }
                    lastTime = dataMap.getLong("time")
                }

            }
        }
    }

    // Reset and pause go to the attached activity when there is one, so its screen state stays in
    // step. The two update messages only switch the per-tick push to the wearable on or off.
    // Unknown messages are ignored.
    private fun checkMessage(message: String, timeBetween: Long) {
        when (message) {
            "/mobile-mobile-reset" -> {
                Log.d(
                    "halo", "received info from service to reset button /time from last message "
                            + timeBetween
                )
                // if the activity is gone, serviceConnector is null and
                // the service handles it itself
                if(serviceConnector!=null)
                    serviceConnector!!.doReset()
                else
                    doReset()
            }
            "/mobile-mobile-resume-pause" -> {
                Log.d(
                    "halo", " received info from service to pause button /time from last message "
                            + timeBetween
                )

                // if the activity is gone, serviceConnector is null and
                // the service handles it itself
                if(serviceConnector!=null)
                    serviceConnector!!.doPause()
                else
                    doPause()
            }

            "/mobile-mobile-no-update" -> {
                Log.d("halo", " received info from service to stop update " +
                        "/time from last message "
                                + timeBetween)

                shouldUpdateWear = false
            }

            "/mobile-mobile-resume-update" -> {
                Log.d(
                    "halo", " received info from service to resume update " +
                            "/time from last message "
                                    + timeBetween
                )

                shouldUpdateWear=true

            }

        }
    }
    // Toggles the pause flag, then stops or restarts both the sensor and the timer to match it.
    private fun doPause(){
        setStopAndSendDataToWear(!stop)
        if(stop){
            stopSensor()
            stopTimer()
        }else{
            startSensor()
            startTimer()

        }
    }

    // Order matters: doRefresh clears the lists and rebuilds the sets, refreshValues zeroes the
    // counter and statistics, and fillWithSampleData then refills the chart from x = 0.
    private fun doReset(){
        doRefresh()
        refreshValues()
        fillWithSampleData()
    }

    private var googleApiClient: GoogleApiClient?=null
    // The listener is added only when the Wearable API was actually available. Otherwise the
    // coordinator is marked unavailable.
    override fun onConnected(bundle: Bundle?) {
        Log.d("halo", "onConnected")
        val hasWearableApi = googleApiClient?.hasApi(Wearable.API)
        wearCoordinator.setAvailable(hasWearableApi ?: false)
        wearCoordinator.sendInfoToWearApp(googleApiClient,"/mobile-wear-init-app")

        if(hasWearableApi == true)
            Wearable.DataApi.addListener(googleApiClient, this)
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.d("halo", "onConnectionSuspended")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d("halo", "onConnectionFailed" + connectionResult.errorMessage)
    }

    companion object {

        private val NOTIFICATION_ID = 99
        /**
         * Nullable shared flag; isServiceRunning reads null as false. onDestroy uses it to avoid
         * saving the record twice.
         */
        var serviceRunning: Boolean?=false

        fun isServiceRunning():Boolean{
            return serviceRunning ?: false
        }

    }
}
