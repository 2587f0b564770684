/*
 * Builds and maintains the app's settings screen, keeping threshold and ad-related preferences in
 * step with LocalStorage, Billing, FirebaseManager and AdvertViewer. x0 inflates the screen, hands
 * this fragment to twelve preferences, and fills the initial summaries. v passes a preference to
 * PreferenceClickCoroutine. Whenever LocalStorage reports a change, updateThresholdPreferences
 * reruns from the stored threshold type that loadThresholdTypes reads. Listeners added in U and c0
 * are removed in X and d0. Every dependency sits in a public field that must be set before these
 * methods run.
 */
package com.quanoria.android.apps.vibration.meter.ui.settings;

import a2.g0_2;

import ah.Pair;
import ah.Unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import bh.ArraysKt;
import bh.CollectionsKt;

import com.quanoria.android.apps.lifecycle.manager.lib.android.LifecycleManager;
import com.quanoria.android.apps.vibration.meter.R;

import java.util.ArrayList;
import java.util.Iterator;

import n3.DataFormatter;

import nh.Function1;

import oh.Intrinsics;
import oh.Lambda;

import sd.b1_2;

import vh.StringsKt;

import y8.BaseSettingsFragment;
import y8.PreferenceClickCoroutine;

import z7.Analytics;

import d8.ThresholdType;
import e7.FirebaseManager;
import g6.InputDialog;
import i8.LocalStorage;
import k6.PreferenceKeys;
import l6.Billing;
import o5.AdvertViewer;
import o8.RemoteConfig;
import a8.ProductCatalog;
import u8.DialogResultListener;

public final class SettingsFragment extends BaseSettingsFragment implements Preference.d_2, LocalStorage.LocalStorageListener, FirebaseManager.FirebaseListener, Billing.BillingListener {
  public static final int INITIAL_VALUE = 0;

  /**
   * Each dependency field below stays null until assigned from outside. Every read checks for null
   * and calls Intrinsics.l with the field's name before throw null, so a missing assignment fails
   * at first use rather than later.
   */
  public AdvertViewer advertViewer;

  public Analytics analyticsTracker;

  public Billing billing;

  public DataFormatter dataFormatter;

  public FirebaseManager firebaseManager;

  public LifecycleManager lifecycleManager;

  public LocalStorage localStorage;

  public RemoteConfig remoteConfig;

  public ProductCatalog productCatalog;

  public SharedPreferences sharedPreferences;

  // Stored type 1 shows the intensity threshold, type 2 the acceleration threshold.
  public final Pair<Boolean, Boolean> loadThresholdTypes(String key) {
    SharedPreferences sharedPreferences = this.sharedPreferences;
    Integer storedType = null;
    if (sharedPreferences == null) {
      Intrinsics.l("sharedPreferences");
      throw null;
    }
    // A missing key yields null here and so leads to (false, false) below, the same as a stored
    // value that is not a number.
    String storedValue = sharedPreferences.getString(key, null);
    if (storedValue != null) {
      storedType = StringsKt.toIntOrNull(storedValue);
    }
    // The result is (intensity, acceleration). For example, "1" gives (true, false) and "2" gives
    // (false, true). Anything else gives (false, false), including "3", "abc" or no stored value.
    return (storedType == null || storedType.intValue() != 1) ? (storedType == null || storedType.intValue() != 2) ? new Pair(Boolean.FALSE, Boolean.FALSE) : new Pair(Boolean.FALSE, Boolean.TRUE) : new Pair(Boolean.TRUE, Boolean.FALSE);
  }

  /**
   * Rebuilds the list preference for keyResId from the entries of the current threshold type.
   * Labels come from each entry's label and values are the positions as strings, so three entries
   * give the values "0", "1" and "2".
   */
  public final void updateListPreferenceEntries(int keyResId) {
    // If the key has no preference on the current screen, nothing is changed.
    ListPreference listPreference = (ListPreference) findPreference(PreferenceKeys.getPreferenceKey(keyResId, this));
    if (listPreference != null) {
      ch.b_2 entries = getLocalStorage().getThresholdType().getEntries();
      ArrayList entryLabels = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));
      Iterator it = entries.iterator();
      while (it.hasNext()) {
        entryLabels.add(((ThresholdType.Entry) it.next()).label);
      }
      listPreference.L((CharSequence[]) entryLabels.toArray(new String[0]));
      int size = entries.a();
      ArrayList valueList = new ArrayList(size);
      for (int position = 0; position < size; position++) {
        valueList.add(String.valueOf(position));
      }
      CharSequence[] entryValues = (CharSequence[]) valueList.toArray(new String[0]);
      // The positional values go into z0, which the lookup just below then searches.
      listPreference.z0 = entryValues;
      // Fall back to the first entry when the stored value is no longer offered.
      if (ArraysKt.K(entryValues, listPreference.A0) < 0) {
        listPreference.M(ArraysKt.J(listPreference.z0).toString());
      }
      // Lazily creates the shared ListPreference.b_2 instance in its static field a before it is
      // used; only getClass is called on it here.
      if (ListPreference.b_2.a == null) {
        ListPreference.b_2.a = new ListPreference.b_2();
      }
      ListPreference.b_2.a.getClass();
      // When K() is empty, the not_set string is passed instead, so an empty value still gets
      // readable text.
      listPreference.F(TextUtils.isEmpty(listPreference.K()) ? listPreference.a.getString(R.string.not_set) : listPreference.K());
    }
  }

  /**
   * Reads both stored threshold types. It then passes the intensity and acceleration flags of each
   * pair to the matching four preferences, formats the two acceleration thresholds, and finally
   * rebuilds both intensity lists.
   */
  public final void updateThresholdPreferences() {
    Pair<Boolean, Boolean> soundAlertTypes = loadThresholdTypes(PreferenceKeys.getPreferenceKey(R.string.settingsSoundAlertThresholdType, this));
    Pair<Boolean, Boolean> autoSaveTypes = loadThresholdTypes(PreferenceKeys.getPreferenceKey(R.string.settingsAutoSaveThresholdType, this));
    Preference soundAlertIntensityPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsSoundAlertThresholdIntensity, this));
    if (soundAlertIntensityPreference != null) {
      // Component a of the pair is the intensity flag and b is the acceleration flag, as returned
      // by loadThresholdTypes.
      soundAlertIntensityPreference.G(soundAlertTypes.a.booleanValue());
    }
    Preference soundAlertAccelerationPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsSoundAlertThresholdAcceleration, this));
    if (soundAlertAccelerationPreference != null) {
      soundAlertAccelerationPreference.G(soundAlertTypes.b.booleanValue());
    }
    Preference autoSaveIntensityPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsAutoSaveThresholdIntensity, this));
    if (autoSaveIntensityPreference != null) {
      autoSaveIntensityPreference.G(autoSaveTypes.a.booleanValue());
    }
    Preference autoSaveAccelerationPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsAutoSaveThresholdAcceleration, this));
    if (autoSaveAccelerationPreference != null) {
      autoSaveAccelerationPreference.G(autoSaveTypes.b.booleanValue());
    }
    // The same acceleration keys are looked up again, this time to pass the formatted threshold
    // value from LocalStorage rather than a flag.
    Preference soundAlertAccelerationSummaryPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsSoundAlertThresholdAcceleration, this));
    if (soundAlertAccelerationSummaryPreference != null) {
      DataFormatter dataFormatter = this.dataFormatter;
      if (dataFormatter != null) {
        // The dataFormatter field is null-checked before formatting, even though format is reached
        // through the class here.
        soundAlertAccelerationSummaryPreference.F(DataFormatter.format(getLocalStorage().getSoundAlertAccelerationThreshold(), 2));
      } else {
        Intrinsics.l("dataFormatter");
        throw null;
      }
    }
    Preference autoSaveAccelerationSummaryPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsAutoSaveThresholdAcceleration, this));
    if (autoSaveAccelerationSummaryPreference != null) {
      DataFormatter dataFormatter2 = this.dataFormatter;
      if (dataFormatter2 != null) {
        autoSaveAccelerationSummaryPreference.F(DataFormatter.format(getLocalStorage().getAutoSaveAccelerationThreshold(), 2));
      } else {
        Intrinsics.l("dataFormatter");
        throw null;
      }
    }
    // The lists are rebuilt after the flags, so they follow the threshold type currently in
    // LocalStorage.
    updateListPreferenceEntries(R.string.settingsAutoSaveThresholdIntensity);
    updateListPreferenceEntries(R.string.settingsSoundAlertThresholdIntensity);
  }

  /**
   * Drives the remove-ads preference from AdvertViewer's state. NoAdvert passes false to G.
   * Rewarded passes true and a text naming the reward duration. Any other state leaves the
   * preference as it is.
   */
  public final void updateRemoveAdsPreference() {
    Preference removeAdsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsRemoveAds, this));
    if (removeAdsPreference == null) {
      return;
    }
    AdvertViewer.State state = getAdvertViewer().getState();
    if (Intrinsics.areEqual(state, AdvertViewer.State.NoAdvert.INSTANCE)) {
      removeAdsPreference.G(false);
    } else if (state instanceof AdvertViewer.State.Rewarded) {
      removeAdsPreference.G(true);
      Context context = B();
      // The duration goes through wh.a_2.l and is cast to int for the string argument. Without a
      // Context from B(), null is passed instead of text.
      removeAdsPreference.F(context != null ? context.getString(R.string.watchAdAndRemoveAdsForNHours, Integer.valueOf((int) wh.a_2.l(((AdvertViewer.State.Rewarded) state).duration))) : null);
    }
  }

  @Override
  public void U(Bundle bundle) {
        // Runs the base setup first, then logs the screen and registers with Billing and
        // FirebaseManager. X removes exactly these two listeners.
        super.U(bundle);

        FirebaseManager firebaseManager = this.firebaseManager;
        if (firebaseManager == null) {
            Intrinsics.l("firebaseManager");
            throw null;
        }
        firebaseManager.logScreen("SettingsView", this);
        Billing billing = this.billing;
        if (billing == null) {
            Intrinsics.l("billing");
            throw null;
        }
        billing.addListener(this);

        FirebaseManager firebaseManager2 = this.firebaseManager;
        if (firebaseManager2 == null) {
            Intrinsics.l("firebaseManager");
            throw null;
        }
        firebaseManager2.addListener(this);

        // Result listener for the sound alert dialog. It casts the dialog result to Number and
        // stores its double value as the sound alert acceleration threshold in LocalStorage. A
        // result that is not a Number fails the cast.
        final class SoundAlertThresholdListener extends Lambda implements Function1 {
            public SoundAlertThresholdListener() {
                super(1);
            }

            @Override
            public final Object invoke(Object value) {
                double threshold = ((Number) value).doubleValue();
                SettingsFragment.this.getLocalStorage().setSoundAlertAccelerationThreshold(threshold);
                return Unit.a;
            }
        }

        // The request key "SoundAlertDialog" ties this listener to that dialog's result. The
        // auto-save dialog uses its own key below, so the two results never mix.
        InputDialog.Companion.setResultListener(this, "SoundAlertDialog", new DialogResultListener(new SoundAlertThresholdListener()));

        // Same as the sound alert listener, but the value goes to the auto-save acceleration
        // threshold.
        final class AutoSaveThresholdListener extends Lambda implements Function1 {
            public AutoSaveThresholdListener() {
                super(1);
            }

            @Override
            public final Object invoke(Object value) {
                double threshold = ((Number) value).doubleValue();
                SettingsFragment.this.getLocalStorage().setAutoSaveAccelerationThreshold(threshold);
                return Unit.a;
            }
        }

        InputDialog.Companion.setResultListener(this, "AutoSaveDialog", new DialogResultListener(new AutoSaveThresholdListener()));
    }

  @Override
  public void X() {
    // Undoes the registrations made in U, billing first and then firebase, with the same null
    // checks.
    Billing billing = this.billing;
    if (billing == null) {
      Intrinsics.l("billing");
      throw null;
    }
    billing.removeListener(this);
    FirebaseManager firebaseManager = this.firebaseManager;
    if (firebaseManager != null) {
      firebaseManager.removeListener(this);
    } else {
      Intrinsics.l("firebaseManager");
      throw null;
    }
    this.k0 = true;
  }

  @Override
  public void c0() {
    // Registers with LocalStorage here and removes it in d0. While registered, each LocalStorage
    // change triggers onPreferenceChanged.
    this.k0 = true;
    getLocalStorage().addListener(this);
  }

  @Override
  public void d0() {
    this.k0 = true;
    getLocalStorage().removeListener(this);
  }

  @Override
  public void onPurchaseStateChanged() {
    updateRemoveAdsPreference();
  }

  @Override
  public void onPreferenceChanged(String preferenceKey) {
    getLocalStorage().reload();
    updateThresholdPreferences();
  }

  @Override
  public void onEntitlementChanged() {
    updateRemoveAdsPreference();
  }

  @Override
  public void v(Preference preference) {
    g0_2.F(b1_2.l(this), null, 0, new PreferenceClickCoroutine(preference, this, null), 3);
  }

  // Inflates the preference screen, then wires click listeners and initial summaries.
  @Override
  public void x0(String rootKey) {
    // G0 must already exist, or the RuntimeException reports that this ran before super.onCreate.
    PreferenceManager preferenceManager = this.G0;
    if (preferenceManager == null) {
      throw new RuntimeException("This should be called after super.onCreate.");
    }
    Context preferenceContext = q0();
    // Flag e is true only while the XML is inflated and attached; it is reset once the pending
    // editor has been applied.
    preferenceManager.e = true;
    o2.f inflater = new o2.f(preferenceContext, preferenceManager);
    XmlResourceParser parser = preferenceContext.getResources().getXml(R.xml.preferences);
    PreferenceGroup inflate;
    try {
      inflate = inflater.c(parser);
    } finally {
      // The parser is closed even if inflation throws.
      parser.close();
    }
    PreferenceScreen inflatedScreen = (PreferenceScreen) inflate;
    Preference preference = inflatedScreen;
    preference.onAttachedToHierarchy(preferenceManager);
    SharedPreferences.Editor editor = preferenceManager.d;
    if (editor != null) {
      editor.apply();
    }
    preferenceManager.e = false;
    // With a rootKey, the matching nested preference becomes the screen. It must be a
    // PreferenceScreen, otherwise an IllegalArgumentException names the key.
    if (rootKey != null) {
      preference = inflatedScreen.findPreference(rootKey);
      if (!(preference instanceof PreferenceScreen)) {
        throw new IllegalArgumentException(androidx.datastore.preferences.protobuf.e_2.f("Preference object with key ", rootKey, " is not a PreferenceScreen"));
      }
    }
    PreferenceScreen preferenceScreen = (PreferenceScreen) preference;
    PreferenceManager currentManager = this.G0;
    PreferenceGroup previousScreen = currentManager.g;
    boolean changed;
    // Only a different screen replaces the stored one. The previous screen gets x() first, and
    // changed records whether a swap happened.
    if (preferenceScreen != previousScreen) {
      if (previousScreen != null) {
        previousScreen.x();
      }
      currentManager.g = preferenceScreen;
      changed = true;
    } else {
      changed = false;
    }
    if (changed && preferenceScreen != null) {
      this.I0 = true;
      if (this.J0) {
        Handler handler = this.L0;
        // Message 1 is sent only when none is already queued, so repeated swaps do not stack
        // duplicate messages.
        if (!handler.hasMessages(1)) {
          handler.obtainMessage(1).sendToTarget();
        }
      }
    }
    Preference versionPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsVersion, this));
    if (versionPreference != null) {
      LifecycleManager lifecycleManager = this.lifecycleManager;
      if (lifecycleManager == null) {
        Intrinsics.l("lifecycleManager");
        throw null;
      }
      // The summary reads as version name followed by the version code in parentheses.
      versionPreference.F(lifecycleManager.getVersionName() + " (" + lifecycleManager.getVersionCode() + ")");
    }
    Preference contactUsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsContactUs, this));
    if (contactUsPreference != null) {
      // This fragment, as a Preference.d_2, goes into e for each of the twelve preferences in this
      // block. Any of them missing from the screen is skipped.
      contactUsPreference.e = this;
    }
    Preference moreAppsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsMoreApps, this));
    if (moreAppsPreference != null) {
      moreAppsPreference.e = this;
    }
    Preference shareAppPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsShareApp, this));
    if (shareAppPreference != null) {
      shareAppPreference.e = this;
    }
    Preference rateUsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsRateUs, this));
    if (rateUsPreference != null) {
      rateUsPreference.e = this;
    }
    Preference soundAlertAccelerationPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsSoundAlertThresholdAcceleration, this));
    if (soundAlertAccelerationPreference != null) {
      soundAlertAccelerationPreference.e = this;
    }
    Preference autoSaveAccelerationPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsAutoSaveThresholdAcceleration, this));
    if (autoSaveAccelerationPreference != null) {
      autoSaveAccelerationPreference.e = this;
    }
    Preference installOnWatchPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsInstallAppOnWatch, this));
    if (installOnWatchPreference != null) {
      installOnWatchPreference.e = this;
    }
    Preference subscriptionsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsSubscriptions, this));
    if (subscriptionsPreference != null) {
      subscriptionsPreference.e = this;
    }
    Preference accountPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsAccount, this));
    if (accountPreference != null) {
      accountPreference.e = this;
    }
    Preference privacyPolicyPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsPrivacyPolicy, this));
    if (privacyPolicyPreference != null) {
      privacyPolicyPreference.e = this;
    }
    Preference removeAdsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsRemoveAds, this));
    if (removeAdsPreference != null) {
      removeAdsPreference.e = this;
    }
    Preference privacyOptionsPreference = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsPrivacyOptions, this));
    if (privacyOptionsPreference != null) {
      privacyOptionsPreference.e = this;
    }
    // As in onPreferenceChanged, the reload comes first so the summaries use the stored values.
    this.getLocalStorage().reload();
    this.updateThresholdPreferences();
    // Runs after the click wiring, so the remove-ads preference already has the fragment in e when
    // its state is applied.
    this.updateRemoveAdsPreference();
    Preference privacyOptionsPreference2 = findPreference(PreferenceKeys.getPreferenceKey(R.string.settingsPrivacyOptions, this));
    if (privacyOptionsPreference2 != null) {
      // The privacy options preference gets AdvertViewer's isPrivacyOptionsRequired result through
      // G.
      privacyOptionsPreference2.G(this.getAdvertViewer().isPrivacyOptionsRequired());
    }
  }

  /**
   * Every LocalStorage access in this class goes through this getter, so a missing localStorage
   * fails the same way everywhere.
   */
  public final LocalStorage getLocalStorage() {
    LocalStorage localStorage = this.localStorage;
    if (localStorage != null) {
      return localStorage;
    }
    Intrinsics.l("localStorage");
    throw null;
  }

  /**
   * Used by updateRemoveAdsPreference and x0. It checks for null in the same way as
   * getLocalStorage.
   */
  public final AdvertViewer getAdvertViewer() {
    AdvertViewer advertViewer = this.advertViewer;
    if (advertViewer != null) {
      return advertViewer;
    }
    Intrinsics.l("advertViewer");
    throw null;
  }
}
