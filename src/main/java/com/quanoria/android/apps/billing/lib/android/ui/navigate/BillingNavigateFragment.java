/*
 * Picks one of two actions for a billing group while the fragment is being set up. K reads an
 * Integer "groupId" from the d0() map and requires the shared BillingLib.billingManager. It
 * chooses the preview action only when that manager has preview data for the group and
 * shouldSkipPreview returns false; otherwise it chooses the billing action. The chosen id and a
 * one-pair "groupId" argument go to g on the object from a_2.l(this).
 */
package com.quanoria.android.apps.billing.lib.android.ui.navigate;

import android.os.Bundle;

import androidx.fragment.app.q_2;

import billing.BillingLib;
import billing.BillingManager;

import c.a_2;

import com.quanoria.android.apps.vibration.meter.R;

import fe.i_2;

public final class BillingNavigateFragment extends q_2 {
   @Override
   public void K(Bundle savedInstanceState) {
      super.K(savedInstanceState);
      Object groupIdValue = this.d0().get("groupId");
      // A missing key and a value of another type, such as a String "5", both leave this null and
      // end in the exception below.
      Integer boxedGroupId = groupIdValue instanceof Integer ? (Integer)groupIdValue : null;
      if (boxedGroupId == null) {
         throw new IllegalArgumentException("Bundle.getValue returned null");
      } else {
         int groupId = boxedGroupId;
         int initToken = BillingManager.initToken;
         BillingManager billingManager = BillingLib.billingManager;
         if (billingManager == null) {
            throw new IllegalArgumentException("Required value was null.");
         }

         int destinationId;
         // Example: group 3 with preview data and shouldSkipPreview(3) false gives the preview
         // action; with no preview data, shouldSkipPreview is not consulted and the billing action
         // is used.
         if (billingManager.getPreviewData(groupId) != null) {
            // The manager is read from BillingLib again here and checked on its own before use.
            BillingManager currentManager = BillingLib.billingManager;
            if (currentManager == null) {
               throw new IllegalArgumentException("Required value was null.");
            }

            if (!currentManager.shouldSkipPreview(groupId)) {
               destinationId = R.id.action_billingNavigateFragment_to_billingPreviewFragment;
            } else {
               destinationId = R.id.action_billingNavigateFragment_to_billingFragment;
            }
         } else {
            destinationId = R.id.action_billingNavigateFragment_to_billingFragment;
         }

         a_2.l(this).g(destinationId, a_2.h(new i_2[]{new i_2<>("groupId", groupId)}), null);
      }
   }
}
