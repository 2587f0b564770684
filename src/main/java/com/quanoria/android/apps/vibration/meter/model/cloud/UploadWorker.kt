/*
 * Runs a data upload as a WorkManager coroutine job and supplies the notification shown while that
 * work runs in the foreground. doWork hands the upload to the data manager and maps its outcome to
 * a work result. getForegroundInfo builds a cancellable notification and registers the channel
 * from prepareChannel before returning it.
 */
package com.quanoria.android.apps.vibration.meter.model.cloud

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.quanoria.android.apps.vibration.meter.R
import data.DataManager

class UploadWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val notificationManager: NotificationManagerCompat,
    private val workManager: WorkManager,
    private val dataManager: DataManager,
) : CoroutineWorker(appContext, workerParams) {


    companion object {
        private const val NOTIFICATION_ID = 3525
        private const val CHANNEL_ID = "UploadChannel"
    }

    /**
     * A null upload result counts as success; only a failed result yields Result.failure, which
     * ends the work without a retry.
     */
    override suspend fun doWork(): Result {
        val uploadResult = dataManager.upload()
        // Only the exception of a failed upload is logged; a success or a null result logs
        // nothing.
        uploadResult?.exceptionOrNull()?.also {
            Log.d("halo_vibration", arrayOf<Any>(it).joinToString(", "))
        }
        return when {
            uploadResult?.isFailure == true -> Result.failure()
            else -> Result.success()
        }
    }

    override suspend fun getForegroundInfo(): ForegroundInfo {
        val appName = applicationContext.getString(R.string.appNameVibrationMeter)
        val cancel = applicationContext.getString(R.string.cancel)
        // The cancel action fires WorkManager's cancel intent for this worker's id, so tapping it
        // stops this work request.
        val cancelPendingIntent = workManager.createCancelPendingIntent(id)
        val channel = prepareChannel()

        val notification = with(NotificationCompat.Builder(applicationContext, CHANNEL_ID)) {
            setContentTitle(appName)
            setTicker(appName)
            setContentText(applicationContext.getString(R.string.uploadingData))
            setSmallIcon(R.drawable.notification_ico)
            setOngoing(false)
            priority = NotificationCompat.PRIORITY_MAX
            addAction(android.R.drawable.ic_delete, cancel, cancelPendingIntent)
            build()
        }

        // On API 26 and above, a notification posted on CHANNEL_ID needs that channel registered,
        // so it is created before the ForegroundInfo is returned; below that, prepareChannel gives
        // null and nothing is registered.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            channel?.also(notificationManager::createNotificationChannel)

        // Every run uses the same fixed notification id, so a later run's notification replaces an
        // earlier one instead of adding another.
        return ForegroundInfo(NOTIFICATION_ID, notification, 0)
    }

    /**
     * Returns null below API 26. Otherwise it builds a low-importance channel with badges on,
     * lights and vibration off, and the default notification sound.
     */
    private fun prepareChannel(): NotificationChannel? {
        val NOTIFICATION_CHANNEL_NAME = "Upload data"
        var notificationChannel: NotificationChannel? = null
        val notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI
        val audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannel(
                CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            )
            notificationChannel.description = null
            notificationChannel.group = null
            notificationChannel.setShowBadge(true)
            notificationChannel.setSound(notificationSound, audioAttributes)
            notificationChannel.enableLights(false)
            notificationChannel.lightColor = 0
            notificationChannel.vibrationPattern = null
            notificationChannel.enableVibration(false)
        }
        return notificationChannel
    }
}
