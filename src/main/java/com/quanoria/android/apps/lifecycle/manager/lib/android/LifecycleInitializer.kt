package com.quanoria.android.apps.lifecycle.manager.lib.android

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.startup.Initializer

class LifecycleInitializer : Initializer<LifecycleManager2> {

    override fun create(context: Context): LifecycleManager2 {
        Log.d("halo_lifecycle_lib", arrayOf<Any>("LifecycleManagerImpl.initialize").joinToString(" "))

        // A second create call throws instead of replacing the stored manager, so only one
        // LifecycleManager2 exists for the process.
        if (LifecycleManager2.instance != null) throw IllegalArgumentException("already initialized")

        // The Application is taken from applicationContext, so the manager never holds the
        // passed-in Context.
        val application = context.applicationContext as Application
        val manager = LifecycleManager2(application)
        LifecycleManager2.instance = manager
        return manager
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
