/*
 * Shows a preview screen for a billing group and passes the group on when the buy button is
 * pressed. The group comes from the Integer "groupId" in the d0() map via getGroupId. Each call to
 * getPreviewData looks that group up in BillingLib.billingManager, so the icon, background colour
 * and list items all come through the same lookup path. X fills the inflated
 * billing_preview_layout from that data, and onButtonClicked hands the same groupId to the action
 * leading to the billing screen.
 */
package com.quanoria.android.apps.billing.lib.android.ui.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.navigation.NavController;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import billing.BillingLib;
import billing.BillingManager;

import billingbase.BaseFragment;

import billingpreview.PreviewData;

import com.quanoria.android.apps.vibration.meter.R;

import fe.i_2;

import l0.a_2;

import previewlist.PreviewItemAdapter;

import re.j_2;

public final class BillingPreviewFragment extends BaseFragment {
   public final String viewTag = "BillingPreviewView";

   @Override
   public View L(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      j_2.f(inflater, "inflater");
      // attachToRoot is false: the container only supplies layout parameters, and the returned
      // view is not added to it here.
      return inflater.inflate(R.layout.billing_preview_layout, container, false);
   }

   @Override
   public void X(View view, Bundle savedInstanceState) {
      j_2.f(view, "view");
      super.X(view, savedInstanceState);
      ((ImageView)view.findViewById(R.id.topIcon)).setImageResource(this.getPreviewData().iconResId);
      // backgroundColorResId is a resource id, so the colour value is resolved through a_2.b with
      // the view's context before it is set.
      view.setBackgroundColor(a_2.b(view.getContext(), this.getPreviewData().backgroundColorResId));
      RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
      // setHasFixedSize(true) tells RecyclerView that adapter changes do not alter its own size,
      // so it can skip a full layout pass on them.
      recyclerView.setHasFixedSize(true);
      recyclerView.getContext();
      recyclerView.setLayoutManager(new LinearLayoutManager(1));
      recyclerView.setAdapter(new PreviewItemAdapter(this.getPreviewData().itemResIds));
      ((Button)view.findViewById(R.id.buyButton)).setOnClickListener(this);
   }

   public PreviewData getPreviewData() {
      int initToken = BillingManager.initToken;
      BillingManager billingManager = BillingLib.billingManager;
      // A missing manager and a manager with no preview data for this group both fail with
      // IllegalArgumentException instead of returning null.
      if (billingManager != null) {
         PreviewData previewData = billingManager.getPreviewData(this.getGroupId());
         if (previewData != null) {
            return previewData;
         } else {
            throw new IllegalArgumentException("previewData not set");
         }
      } else {
         throw new IllegalArgumentException("Required value was null.");
      }
   }

   public int getGroupId() {
      Object groupIdValue = this.d0().get("groupId");
      // Only a boxed Integer is accepted; a missing key or a value of another type throws below.
      Integer boxedGroupId = groupIdValue instanceof Integer ? (Integer)groupIdValue : null;
      if (boxedGroupId == null) {
         throw new IllegalArgumentException("Bundle.getValue returned null");
      } else {
         return boxedGroupId;
      }
   }

   @Override
   public Integer getOptionsMenuId() {
      return null;
   }

   @Override
   public String getViewTag() {
      return this.viewTag;
   }

   @Override
   public void onButtonClicked(int buttonId) {
      // Clicks with any other button id are ignored.
      if (buttonId == R.id.buyButton) {
         NavController navController = c.a_2.l(this);
         int groupId = this.getGroupId();
         i_2[] arguments = new i_2[1];
         // The groupId this screen was opened with is passed on under the "groupId" key, the same
         // key getGroupId reads.
         arguments[0] = new i_2<>("groupId", groupId);
         navController.g(R.id.action_billingPreviewFragment_to_billingFragment, c.a_2.h(arguments), null);
      }

   }
}
