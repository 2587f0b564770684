package com.quanoria.android.apps.lifecycle.manager.lib.android

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.startup.Initializer

class LifecycleInitializer : Initializer<LifecycleManagerImpl> {

    override fun create(context: Context): LifecycleManagerImpl {
        Log.d("halo_lifecycle_lib", "LifecycleManagerImpl.initialize")

        // A second create call throws instead of replacing the stored manager, so only one
        // LifecycleManagerImpl exists for the process.
        if (LifecycleManagerImpl.instance != null) throw IllegalArgumentException("already initialized")

        // The Application is taken from applicationContext, so the manager never holds the
        // passed-in Context.
        val application = context.applicationContext as Application
        val manager = LifecycleManagerImpl(application)
        LifecycleManagerImpl.instance = manager
        return manager
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
