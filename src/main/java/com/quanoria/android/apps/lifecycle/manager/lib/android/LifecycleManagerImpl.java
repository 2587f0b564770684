/*
 * Tracks the app's activities and runs a prioritised chain of app-start listeners against the
 * current one. The constructor reads a required APP_ID meta-data string and registers the object
 * for activity lifecycle callbacks. onActivityCreated and onActivityDestroyed keep
 * activityReferences as weak references, and getAliveActivities and getCurrentActivity derive the
 * newest live FragmentActivity from them. i sorts appStartListeners by priority and calls them
 * until one returns something other than NoAction. When that result is
 * DisplayingDataWithPendingResult, it records an AppStartFlow in currentAppStart with the later
 * Queueable listeners pending, and blocks further runs for the same activity until that flow is
 * cleared.
 */
package com.quanoria.android.apps.lifecycle.manager.lib.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.g0_2;
import androidx.lifecycle.h_2;
import androidx.lifecycle.v_2;

import fe.i_2;
import fe.m;

import ge.l_2;
import ge.q_2;

import j$.time.Clock;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.RandomAccess;

import lifecyclemanager.AppStartFlow;
import lifecyclemanager.LifecycleManager;
import lifecyclemanager.OnAppStartListenerWrapper;
import lifecyclemanager.SharedPreferenceValue;

import re.j_2;
import re.k_2;
import re.r_2;
import re.u_2;

public final class LifecycleManagerImpl implements LifecycleManager, Application.ActivityLifecycleCallbacks, h_2 {
   public static LifecycleManagerImpl instance;
   public final Context context;
   public final boolean debuggable;
   public final String appId;
   public final g0_2 processLifecycleOwner;
   /**
    * Pairs of a wrapped listener and its start mode; the mode's priority, checked by
    * addAppStartListener to lie in 0..1, decides the call order in i.
    */
   public final HashSet<i_2<LifecycleManager.OnAppStartListener, LifecycleManager.AppStartMode>> appStartListeners;
   /**
    * Weak references kept in creation order, so the last live entry is the newest activity;
    * references cleared by the garbage collector stay in the list until onActivityDestroyed sweeps
    * them.
    */
   public final LinkedList<WeakReference<Activity>> activityReferences;
   public final HashSet<LifecycleManager.OnActivityCreatedListener> activityCreatedListeners;
   /**
    * Entries are compared with r_2.a of the current activity's class, and a match makes i skip app
    * start.
    */
   public final HashSet<we.b_2<?>> disabledActivityClasses;
   /**
    * The flow waiting on a pending result, or null; it is set just before its start() and cleared
    * by its onFinished callback or at the beginning of the next unblocked run of i.
    */
   public AppStartFlow currentAppStart;

   public LifecycleManagerImpl(Application application) {
      Context applicationContext = application.getApplicationContext();
      j_2.e(applicationContext, "application.applicationContext");
      this.context = applicationContext;
      boolean isDebuggable;
      // The debuggable flag comes from the manifest's application flags.
      if ((this.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
         isDebuggable = true;
      } else {
         isDebuggable = false;
      }

      this.debuggable = isDebuggable;
      Object appIdResult;
      try {
         // GET_META_DATA is needed for metaData to be filled in. Without an APP_ID entry,
         // construction fails below.
         appIdResult = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.quanoria.android.apps.lifecycle.manager.lib.android.APP_ID");
      } catch (Throwable throwable) {
         // Any Throwable from the lookup, including a missing package entry or a null metaData
         // bundle, is passed to xb.a_2.D, and that result takes the place of the string.
         appIdResult = xb.a_2.D(throwable);
      }

      // A result of type fe.j_2.a_2 counts as no value, as does a missing key; both end in the
      // exception below, so the object is never built without an appId.
      String appIdValue = (String)(appIdResult instanceof fe.j_2.a_2 ? null : appIdResult);
      if (appIdValue == null) {
         throw new IllegalArgumentException("Required value was null.");
      } else {
         this.appId = appIdValue;
         g0_2 lifecycleOwner = g0_2.A;
         j_2.e(lifecycleOwner, "get()");
         this.processLifecycleOwner = lifecycleOwner;
         this.appStartListeners = new HashSet<>();
         this.activityReferences = new LinkedList<>();
         this.activityCreatedListeners = new HashSet<>();
         this.disabledActivityClasses = new HashSet<>();
         // Registration comes after every collection is created, so callbacks delivered later find
         // the fields ready.
         application.registerActivityLifecycleCallbacks(this);
         this.processLifecycleOwner.x.a(this);
      }
   }

   @Override
   public SharedPreferenceValue createPreference(String key, ze.a_2 valueAdapter, Integer defaultValue, ze.a_2 fallbackAdapter) {
      j_2.f(key, "key");
      Context context = this.context;
      j_2.f(context, "<this>");
      // Every preference shares the private file "lifecycle-lib-android"; each call builds a new
      // SharedPreferenceValue with the given key, adapters and default.
      SharedPreferences sharedPreferences = context.getSharedPreferences("lifecycle-lib-android", Context.MODE_PRIVATE);
      j_2.e(sharedPreferences, "getSharedPreferences(\"li\u2026d\", Context.MODE_PRIVATE)");
      return new SharedPreferenceValue(sharedPreferences, key, valueAdapter, defaultValue, fallbackAdapter);
   }

   @Override
   public void a(v_2 owner) {
   }

   @Override
   public void b(v_2 owner) {
   }

   @Override
   public void f() {
   }

   @Override
   public void g(v_2 owner) {
   }

   @Override
   public void i(v_2 owner) {
      AppStartFlow previousAppStart = this.currentAppStart;
      String message;
      // Example: a pending flow created for activity A blocks a new run while A is still current;
      // once a different activity is current, the old flow is dropped and the chain runs again.
      if (previousAppStart != null && j_2.a(previousAppStart.activity, this.getCurrentActivity())) {
         Object[] messageParts = new Object[1];
         messageParts[0] = "Not calling app start - previous app start not finished";
         message = ge.j_2.f1(messageParts, " ");
         Log.d("halo_lifecycle_lib", message);
      } else {
         this.currentAppStart = null;
         FragmentActivity currentActivity = this.getCurrentActivity();
         if (currentActivity == null) {
            Object[] messageParts = new Object[1];
            messageParts[0] = "Not calling app start - no current activity";
            message = ge.j_2.f1(messageParts, " ");
            Log.d("halo_lifecycle_lib", message);
         } else if (this.disabledActivityClasses.contains(r_2.a(currentActivity.getClass()))) {
            Object[] messageParts = new Object[1];
            messageParts[0] = "Not calling app start - activity (" + currentActivity + ") disabled from app start";
            Log.d("halo_lifecycle_lib", ge.j_2.f1(messageParts, " "));
         } else {
            // The same sorted copy is reused below, so listener positions there match the order in
            // which the loop called them.
            Iterable sortedListeners = (Iterable)q_2.f1(this.appStartListeners, new StartModeComparator<>());
            Iterator iterator = sortedListeners.iterator();

            m handledStart;
            while(true) {
               if (iterator.hasNext()) {
                  i_2 entry = (i_2)iterator.next();
                  // Each listener gets a fresh AppStartFlow, and only the flow of the listener
                  // that handles the start is kept.
                  AppStartFlow appStartFlow = new AppStartFlow(currentActivity);
                  LifecycleManager.AppStartResult result = ((LifecycleManager.OnAppStartListener)entry.s).onAppStart(currentActivity, appStartFlow.resultHandler);
                  Object[] logParts = new Object[]{"executing", entry.s, "with result", result};
                  Log.d("halo_lifecycle_lib", ge.j_2.f1(logParts, " "));
                  // NoAction passes control to the next listener; the first other result ends the
                  // loop, and listeners after it are not called here.
                  if (result == LifecycleManager.AppStartResult.NoAction) {
                     continue;
                  }

                  handledStart = new m<>(entry.s, result, appStartFlow);
                  break;
               }

               // Reached when every listener returned NoAction or there were no listeners.
               handledStart = null;
               break;
            }

            // Any other handling result ends the run without recording a flow, so currentAppStart
            // stays null.
            if (handledStart != null && handledStart.t == LifecycleManager.AppStartResult.DisplayingDataWithPendingResult) {
               ArrayList listeners = new ArrayList<>(l_2.P0(sortedListeners, 10));
               for (i_2 entry : (Iterable<i_2>)sortedListeners) {
                  listeners.add((LifecycleManager.OnAppStartListener)entry.s);
               }

               // Example: sorted A (0.9, NoAction), B (0.5, pending result) and C (0.2, Queueable)
               // give handledIndex 1; C sits at index 2 and becomes the only pending listener,
               // while a non-Queueable entry at 2 would be left out.
               int handledIndex = listeners.indexOf(handledStart.s);
               // queueable listeners sorted after the pending one run once it finishes
               ArrayList queuedEntries = new ArrayList<>();
               for (Object item : sortedListeners) {
                  i_2 entry = (i_2)item;
                  ArrayList allListeners = new ArrayList<>(l_2.P0(sortedListeners, 10));
                  for (i_2 other : (Iterable<i_2>)sortedListeners) {
                     allListeners.add((LifecycleManager.OnAppStartListener)other.s);
                  }

                  // Positions come from indexOf on the wrapped listeners, so an entry at or before
                  // the handled one is never queued.
                  if (allListeners.indexOf(entry.s) > handledIndex && entry.t instanceof LifecycleManager.AppStartMode.Queueable) {
                     queuedEntries.add(item);
                  }
               }

               ArrayList queuedListeners = new ArrayList<>(l_2.P0(queuedEntries, 10));
               for (i_2 entry : (ArrayList<i_2>)queuedEntries) {
                  queuedListeners.add((LifecycleManager.OnAppStartListener)entry.s);
               }

               AppStartFlow appStartFlow = (AppStartFlow)handledStart.u;
               final class ResetAppStart extends k_2 implements qe.a_2 {
                  @Override
                  public Object o() {
                     // Clearing the field lets the next run of i proceed even for the same
                     // activity.
                     LifecycleManagerImpl.this.currentAppStart = null;
                     jf.e_2.Companion.getClass();
                     Object companion = jf.e_2.Companion;
                     j_2.e(Clock.systemUTC().instant(), "systemUTC().instant()");
                     return fe.r_2.a;
                  }

                  public ResetAppStart() {
                     super(0);
                  }
               }

               ResetAppStart resetAppStart = new ResetAppStart();
               appStartFlow.onFinished = resetAppStart;
               appStartFlow.pendingListeners = new ArrayList<>(queuedListeners);
               // Set before start(), so a flow that finishes inside start() is cleared again by
               // resetAppStart and does not block the next start.
               this.currentAppStart = appStartFlow;
               appStartFlow.start();
            } else {
               jf.e_2.Companion.getClass();
               Object companion = jf.e_2.Companion;
               j_2.e(Clock.systemUTC().instant(), "systemUTC().instant()");
            }

         }
      }
   }

   @Override
   public void j() {
   }

   @Override
   public void addAppStartListener(LifecycleManager.OnAppStartListener onAppStartListener, LifecycleManager.AppStartMode appStartMode) {
      j_2.f(onAppStartListener, "onAppStartListener");
      j_2.f(appStartMode, "appStartMode");
      // Example: a mode with priority 1.5 or -0.1 throws here, and nothing is added.
      double priority = Double.valueOf(startmode.AppStartModes.getPriority(appStartMode)).doubleValue();
      boolean inRange;
      if (priority >= 0.0D && priority <= 1.0D) {
         inRange = true;
      } else {
         inRange = false;
      }

      if (!inRange) {
         throw new IllegalArgumentException("Priority has to be between 0 and 1");
      } else {
         // The listener is stored inside an OnAppStartListenerWrapper, so i calls and queues the
         // wrapper, not the object passed in.
         this.appStartListeners.add(new i_2<>(new OnAppStartListenerWrapper(onAppStartListener), appStartMode));
      }
   }

   @Override
   public FragmentActivity getCurrentActivity() {
      ArrayList activities = this.getAliveActivities();
      Object lastActivity;
      // Example: references to fragment activity A, then a plain Activity B, then a cleared one
      // give the alive list [A], so A is current; with no live FragmentActivity the result is
      // null.
      if (activities.isEmpty()) {
         lastActivity = null;
      } else {
         lastActivity = activities.get(activities.size() - 1);
      }

      return (FragmentActivity)lastActivity;
   }

   @Override
   public ArrayList getAliveActivities() {
      ArrayList activities = new ArrayList<>();
      // Cleared references and activities that are not FragmentActivity are skipped here but stay
      // in activityReferences.
      for (WeakReference reference : this.activityReferences) {
         Object referent = reference.get();
         FragmentActivity fragmentActivity;
         if (referent instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity)referent;
         } else {
            fragmentActivity = null;
         }

         if (fragmentActivity != null) {
            activities.add(fragmentActivity);
         }
      }

      return activities;
   }

   @Override
   public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      j_2.f(activity, "activity");
      // Every activity is tracked, but only FragmentActivity instances are reported to
      // activityCreatedListeners, in the set's iteration order.
      this.activityReferences.add(new WeakReference<>(activity));
      FragmentActivity fragmentActivity;
      if (!(activity instanceof FragmentActivity)) {
         fragmentActivity = null;
      } else {
         fragmentActivity = (FragmentActivity)activity;
      }

      if (fragmentActivity != null) {
         Iterator<LifecycleManager.OnActivityCreatedListener> iterator = this.activityCreatedListeners.iterator();
         while(iterator.hasNext()) {
            iterator.next().onActivityCreated(fragmentActivity);
         }
      }

   }

   @Override
   public void onActivityDestroyed(Activity activity) {
      j_2.f(activity, "activity");
      LinkedList<WeakReference<Activity>> references = this.activityReferences;
      j_2.f(references, "<this>");
      // activityReferences is a LinkedList, which does not implement RandomAccess, so the iterator
      // branch below is the one taken for it.
      if (!(references instanceof RandomAccess)) {
         if (references instanceof se.a_2 && !(references instanceof se.b_2)) {
            u_2.c(references, "kotlin.collections.MutableIterable");
            throw null;
         }

         Iterator<WeakReference<Activity>> iterator = references.iterator();
         while(iterator.hasNext()) {
            Reference reference = iterator.next();
            j_2.f(reference, "weakActivityReference");
            Activity referencedActivity = (Activity)reference.get();
            // Besides the destroyed activity, any reference already cleared by the garbage
            // collector is dropped in the same pass.
            if (referencedActivity == null || j_2.a(referencedActivity, activity)) {
               iterator.remove();
            }
         }
      } else {
         // compacts the kept references to the front, then trims the tail
         ve.h_2 indices = new ve.i_2(0, xb.a_2.R(references)).iterator();
         // Example: [X, cleared, Y] with Y destroyed keeps X at index 0, so writeIndex ends at 1,
         // and indices 2 and then 1 are removed from the tail.
         int writeIndex = 0;
         while(indices.u) {
            int readIndex = indices.nextInt();
            WeakReference<Activity> reference = references.get(readIndex);
            j_2.f(reference, "weakActivityReference");
            Activity referencedActivity = reference.get();
            if (referencedActivity == null || j_2.a(referencedActivity, activity)) {
               continue;
            }

            if (writeIndex != readIndex) {
               references.set(writeIndex, reference);
            }

            writeIndex++;
         }

         if (writeIndex < references.size()) {
            int lastIndex = xb.a_2.R(references);
            if (writeIndex <= lastIndex) {
               while(true) {
                  // Removing from the end down to writeIndex leaves exactly the compacted entries.
                  references.remove(lastIndex);
                  if (lastIndex == writeIndex) {
                     return;
                  }

                  lastIndex--;
               }
            }
         }
      }

   }

   @Override
   public void onActivityPaused(Activity activity) {
      j_2.f(activity, "activity");
   }

   @Override
   public void onActivityResumed(Activity activity) {
      j_2.f(activity, "activity");
   }

   @Override
   public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      j_2.f(activity, "activity");
      j_2.f(outState, "outState");
   }

   @Override
   public void onActivityStarted(Activity activity) {
      j_2.f(activity, "activity");
   }

   @Override
   public void onActivityStopped(Activity activity) {
      j_2.f(activity, "activity");
   }
}
