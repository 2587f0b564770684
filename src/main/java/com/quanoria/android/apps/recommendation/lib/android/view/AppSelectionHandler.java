/*
 * Turns a chosen AppInfo into a VIEW intent and starts it from the MainActivity given as receiver,
 * after logging the selection. invoke takes the link, or a store URL built from the package name,
 * parses it into the intent's data and returns the VoidResult singleton.
 */
package com.quanoria.android.apps.recommendation.lib.android.view;

import android.content.Intent;
import android.net.Uri;

import result.VoidResult;

import lambdas.SingleArgFunction;

import analytics.Analytics;

import functions.FunctionReferenceBase;
import functions.ContextHelpers;
import functions.Checks;

import text.StringJoin;

import more.AppInfo;

import strings.StringOps;

public final class AppSelectionHandler extends FunctionReferenceBase implements SingleArgFunction {
    public AppSelectionHandler(Object receiver) {
        // invoke casts this.receiver to MainActivity, so the object passed here must be one or
        // each call throws ClassCastException.
        super(1, receiver, MainActivity.class, "onAppSelected", "onAppSelected(Lcom/quanoria/android/apps/recommendation/lib/android/more/AppInfo;)V", 0);
    }

    @Override
    public final Object invoke(Object argument) {
        AppInfo appInfo = (AppInfo) argument;
        Checks.checkParameterNotNull(appInfo, "p0");
        MainActivity activity = (MainActivity) this.receiver;
        int defaultValue = MainActivity.DEFAULT_VALUE;
        String appLink = appInfo.link;
        // Without an explicit link, fall back to the Play Store page of the package.
        if (appLink == null) {
            appLink = StringJoin.concat("market://details?id=", appInfo.packageName);
        }

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(appLink);
        Checks.checkExpressionNotNull(uri, "parse(this)");
        intent.setData(uri);
        // Only the last 30 characters of the link are reported.
        Analytics.Holder.tracker.logAppSelected(StringOps.drop(appLink, Math.max(appLink.length() - 30, 0)));
        // A 45-character link is logged from index 15 on; one of 30 characters or fewer is logged
        // whole because the drop count is clamped at 0.
        ContextHelpers.startActivity(activity, intent);
        return VoidResult.INSTANCE;
    }
}
