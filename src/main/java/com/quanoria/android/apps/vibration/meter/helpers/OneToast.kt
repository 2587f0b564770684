/*
 * Keeps one toast at a time: each show cancels the previous toast, then makes and shows a new one.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.content.Context
import android.widget.Toast

object OneToast {
    private var mToast: Toast? = null


    fun show(context: Context, text: String, duration: Int) {

        if (mToast != null) mToast?.cancel()
        mToast = Toast.makeText(context, text, duration)
        mToast?.show()
    }
}
