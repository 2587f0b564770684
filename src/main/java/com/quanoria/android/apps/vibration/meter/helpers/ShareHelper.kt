/*
 * Attaches itself to a button so that a click shares a screenshot of another view. onClick calls
 * shareData, which captures the image through ScreenshotHandler and builds an ACTION_SEND intent.
 * The intent carries the JPEG as its stream plus text and a subject, and opens in a chooser.
 * Afterwards onClick calls interstitialHelper.checkInterstitialCounter. If the capture fails, for
 * example while a permission request is pending, shareData returns with no chooser.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View

import com.quanoria.android.apps.vibration.meter.R

import java.io.File

class ShareHelper(
    private val view: View,
    button: View,
    private val interstitialHelper: InterstitialHelper
) : View.OnClickListener {


    /**
     * Registers itself during construction, so creating the helper is enough to activate the
     * button.
     */
    init {
        button.setOnClickListener(this)
    }

    fun shareData(context: Context) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val isTakenScreenshotFine = ScreenshotHandler.preTakeScreenShot(context, view)
        if (!isTakenScreenshotFine) {
            return
        }
        val uri = Uri.parse("file://" + ScreenshotHandler.photoPath)

        shareIntent.putExtra(Intent.EXTRA_STREAM, parseUriToShare(uri, context))
        shareIntent.type = "image/jpeg"
        // Lets the receiving app read the content URI that FileProvider returns on API 24+.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT, context.getString(R.string.share2) + " "
                    + context.getString(R.string.share4) + " "
                    + context.getString(R.string.share3) + " "
                    + context.getString(R.string.app_name) + " "
                    + context.getString(R.string.recDesc2) + "\n" + "https://play.google.com/store/apps/details?id="
                    + "com.quanoria.android.apps.vibration.meter"
        )
        shareIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            context.getString(R.string.share4) + " " + context.getString(R.string.share1)
        )

        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share)))

    }


    override fun onClick(v: View) {
        val context = v.context
        this.shareData(context)
        // This runs even when shareData returned early because the capture failed.
        interstitialHelper.checkInterstitialCounter()
    }

    companion object {
        /**
         * Below API 24 the file URI comes back unchanged. From API 24 it becomes a content URI
         * under the authority packageName + ".special.GenericFileProvider", which must match a
         * declared provider. A null path becomes an empty File.
         */
        fun parseUriToShare(pathUri: Uri, context: Context): Uri {
            var uri = pathUri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                    context,
                    context.applicationContext.packageName + ".special.GenericFileProvider",
                    File(uri.path ?: "")
                )
            }
            return uri
        }
    }


}
