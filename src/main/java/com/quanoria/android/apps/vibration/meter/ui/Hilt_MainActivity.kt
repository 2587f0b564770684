/*
 * An abstract activity base that lazily builds one ActivityComponentManager per instance and hands
 * out its generated component. In onCreate, when the application is itself a
 * GeneratedComponentManager, it looks up a RetainedComponentViewModel in the owner activity's
 * ViewModelStore and keeps that model's ComponentHolder. It fills the holder's depsDefaultExtras
 * from this activity, and onDestroy clears them again.
 */
package com.quanoria.android.apps.vibration.meter.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.appcompat.app.AppCompatActivity
import components.GeneratedComponentManager
import factory.ViewModelFactory
import holder.ComponentHolder
import listener.ContextAvailableListener
import managers.ActivityComponentManager
import managers.RetainedComponentViewModel
import provider.ViewModelResolver

public abstract class Hilt_MainActivity : AppCompatActivity, GeneratedComponentManager<Any?> {
  var viewModelHolder: ComponentHolder? = null

  /**
   * Volatile so the unlocked null check in componentManager() sees a fully published instance.
   */
  @Volatile
  var cachedComponentManager: ActivityComponentManager? = null

  val lock: Any = Any()

  var injected: Boolean = false

  constructor() : super() {
    addOnContextAvailableListener(ContextAvailableListener(this, 0))
  }

  final override fun generatedComponent(): Any? = componentManager().generatedComponent()

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (application is GeneratedComponentManager<*>) {
      val retainedManager = componentManager().target as ActivityComponentManager
      val owner: ComponentActivity = retainedManager.activity
      val context = retainedManager.target as ComponentActivity
      val resolver = ViewModelResolver(owner.viewModelStore, ViewModelFactory(context), owner.defaultViewModelCreationExtras)
      val modelClass = RetainedComponentViewModel::class
      val className = modelClass.qualifiedName
      // qualifiedName is null only for local or anonymous classes, which cannot serve as a key.
      if (className == null) {
        throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
      }
      // The key mirrors ViewModelProvider's default-key format, so repeated lookups on the same
      // store return the same model.
      val holder = (resolver.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".plus(className), modelClass) as RetainedComponentViewModel).componentHolder
      this.viewModelHolder = holder
      // Filled only when empty, so a value already present is not overwritten.
      if (holder.depsDefaultExtras == null) {
        holder.depsDefaultExtras = defaultViewModelCreationExtras
      }
    }
  }

  public override fun onDestroy() {
    super.onDestroy()
    val holder = this.viewModelHolder
    if (holder != null) {
      holder.depsDefaultExtras = null
    }
  }

  fun componentManager(): ActivityComponentManager {
    // Double-checked locking: the second check inside the lock stops two threads from each
    // creating a manager.
    if (this.cachedComponentManager == null) {
      synchronized(this.lock) {
        if (this.cachedComponentManager == null) {
          this.cachedComponentManager = ActivityComponentManager(this)
        }
      }
    }
    return cachedComponentManager!!
  }
}
