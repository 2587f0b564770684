/*
 * Wraps one CoolApps instance for an activity: initCoolApps builds it, with finishing the
 * activity's task as its finish callback, and openCoolApps shows it.
 */
package com.quanoria.android.apps.vibration.meter.helpers

import android.app.Activity
import android.view.View

import com.free.android.app.coolappslibrary.utils.CoolApps

class CoolAppsHelper {
    private var coolApps: CoolApps? = null
    private val context: Activity

    constructor(context: Activity) {
        this.context = context
    }

    fun initCoolApps() {
        coolApps = CoolApps.Builder()
            .setApplicationId("com.quanoria.android.apps.vibration.meter")
            .setFinishCallback { context.finishAffinity() }
            .cacheData(context)
            .build()
    }

    /**
     * Does nothing until initCoolApps has run.
     */
    fun openCoolApps(mainContainer: View) {
        coolApps?.openCoolApps(context, mainContainer)
    }
}
