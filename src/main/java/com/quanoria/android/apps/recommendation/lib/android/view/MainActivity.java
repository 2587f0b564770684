/*
 * Shows a list of recommended apps handed over in the starting intent. onCreate reads the
 * "appsInfo" extra, wires the close button and fills a RecyclerView whose adapter gets an
 * AppSelectionHandler bound to this activity, so launches run from here. onStart and onStop each
 * build a window insets controller for the running API level and call its start or stop hook.
 * onResume logs the screen to analytics.
 */
package com.quanoria.android.apps.recommendation.lib.android.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m;

import com.quanoria.android.apps.vibration.meter.R;

import java.util.ArrayList;

import compat.CompatActivity;

import insets.WindowInsetsControllerFallback;

import windowinsets.WindowInsetsControllerApi23;
import windowinsets.WindowInsetsControllerApi26;
import windowinsets.WindowInsetsControllerApi30;
import windowinsets.WindowInsetsControllerApi20;

import analytics.Analytics;

import applist.AppListAdapter;
import applist.CloseClickListener;

public final class MainActivity extends CompatActivity {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reading the field makes sure the analytics class is initialised.
        int analyticsState = Analytics.state;
        // This runs on every resume, so returning to the activity logs the screen again.
        Analytics.Holder.tracker.logScreen("RecommendationView");
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = getWindow();
        View view = findViewById(R.id.mainContainer);
        // For example, API 28 is below R but at least O, so the Api26 controller gets both the
        // window and the container view; API 30 and up need only the window.
        int sdkInt = Build.VERSION.SDK_INT;
        // Picks the window insets controller matching the running API level.
        (sdkInt >= Build.VERSION_CODES.R ? new WindowInsetsControllerApi30(window)
                : sdkInt >= Build.VERSION_CODES.O ? new WindowInsetsControllerApi26(window, view)
                : sdkInt >= Build.VERSION_CODES.M ? new WindowInsetsControllerApi23(window, view)
                : sdkInt >= Build.VERSION_CODES.KITKAT_WATCH ? new WindowInsetsControllerApi20(window, view)
                : new WindowInsetsControllerFallback()).onHostStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        Window window = getWindow();
        View view = findViewById(R.id.mainContainer);
        // A fresh controller is chosen by the same ladder as in onStart rather than reused, so
        // both chains must stay identical for stop to pair with start.
        int sdkInt = Build.VERSION.SDK_INT;
        (sdkInt >= Build.VERSION_CODES.R ? new WindowInsetsControllerApi30(window)
                : sdkInt >= Build.VERSION_CODES.O ? new WindowInsetsControllerApi26(window, view)
                : sdkInt >= Build.VERSION_CODES.M ? new WindowInsetsControllerApi23(window, view)
                : sdkInt >= Build.VERSION_CODES.KITKAT_WATCH ? new WindowInsetsControllerApi20(window, view)
                : new WindowInsetsControllerFallback()).onHostStop();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        this.setContentView(R.layout.recommendation_main_activity);
        // The starter must put a parcelable list under "appsInfo"; without it the activity throws
        // during creation instead of showing an empty list.
        ArrayList infoList = this.getIntent().getParcelableArrayListExtra("appsInfo");
        if (infoList == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        this.findViewById(R.id.closeButton).setOnClickListener(new CloseClickListener(this));
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        m divider = new m(recyclerView.getContext());
        recyclerView.g(divider);
        recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        // The handler keeps this activity as receiver, which is where its intents are started
        // from.
        AppSelectionHandler selectionHandler = new AppSelectionHandler(this);
        recyclerView.setAdapter(new AppListAdapter(infoList, selectionHandler));
    }
}
