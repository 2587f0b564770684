/*
 * Forwards the user as soon as the fragment is created. If AuthManager currently holds an account,
 * it goes to the details screen with that account under the key "account". Otherwise it goes to
 * the entry screen with an empty argument bundle.
 */
package com.quanoria.android.apps.auth.lib.android.ui.navigate;

import a2.p_2;

import ah.m_2;
import ah.q_2;

import android.os.Bundle;

import com.quanoria.android.apps.vibration.meter.R;

import authmanager.AuthManager;

import authmodel.Account;

import navigation.NavigationHelper;

public final class AuthNavigateFragment extends p_2 {
    public AuthNavigateFragment() {
        super();
    }

    @Override
    public final void U(Bundle savedInstanceState) {
        Bundle args;
        int actionId;
        super.U(savedInstanceState);
        q_2 companion = AuthManager.instanceHolder;
        Account account = AuthManager.Companion.getInstance().getAccount();
        if (account != null) {
            args = z0.e_2.b(new m_2<>("account", account));
            actionId = R.id.action_authNavigateFragment_to_detailsFragment;
        }
        else {
            args = z0.e_2.a();
            actionId = R.id.action_authNavigateFragment_to_entryFragment;
        }
        // Both branches assign args and actionId. Because savedInstanceState is not checked, the
        // fragment navigates on every creation, recreation included.
        NavigationHelper.navigate(this, actionId, args);
    }
}
