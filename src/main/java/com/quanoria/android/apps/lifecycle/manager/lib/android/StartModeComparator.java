/*
 * Compares two listener pairs for the sort in LifecycleManagerImpl, using the AppStartModes
 * priority of the start mode held in each pair's t field and passing the second entry's priority
 * first to xb.a_2.x.
 */
package com.quanoria.android.apps.lifecycle.manager.lib.android;

import fe.i_2;

import java.util.Comparator;

import lifecyclemanager.LifecycleManager;

import startmode.AppStartModes;

// orders listener entries by descending start mode priority
public final class StartModeComparator<T> implements Comparator {
   @Override
   public int compare(Object first, Object second) {
      // Both arguments must be pairs holding an AppStartMode in t; anything else fails the casts
      // with ClassCastException.
      return xb.a_2.x(AppStartModes.getPriority((LifecycleManager.AppStartMode)((i_2)second).t), AppStartModes.getPriority((LifecycleManager.AppStartMode)((i_2)first).t));
   }
}
