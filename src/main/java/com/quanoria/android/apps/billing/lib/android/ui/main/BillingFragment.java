/*
 * Shows the billing screen. W inflates billing_layout through data binding, attaches a
 * DefaultBillingViewModel and keeps the binding until onDestroyView clears it. onViewReady then
 * makes this fragment the click listener of five controls and renders the terms-of-use and
 * privacy-policy links as clickable HTML. On first creation it also embeds the content fragment
 * that BillingConfig supplies. onButtonClick logs one analytics event per control and forwards to
 * the matching view-model action. BillingRegistry.config must be set before construction, and
 * getBinding and getViewModel throw whenever no binding is held.
 */
package com.quanoria.android.apps.billing.lib.android.ui.main;

import a2.o0_2;

import a4.e0_2;

import ah.m_2;

import analytics.FirebaseManager;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBinderMapperImpl;
import androidx.lifecycle.ViewModelProvider;

import basefragment.BaseFragment;
import basefragment.ScreenConfig;
import basefragment.ScreenMode;

import billingbinding.BillingLayoutBinding;

import billingconfig.BillingConfig;
import billingconfig.BillingRegistry;

import billingtext.LegalLinksFormatter;

import billingviewmodel.BillingViewModel;
import billingviewmodel.DefaultBillingViewModel;

import com.quanoria.android.apps.vibration.meter.R;

import oh.j_2;

public final class BillingFragment extends BaseFragment<BillingViewModel> {
   /**
    * The config is read once, in the constructor, so a later change to BillingRegistry.config does
    * not reach an existing fragment.
    */
   public final BillingConfig linkProvider;
   public final LegalLinksFormatter linkFormatter = new LegalLinksFormatter();
   /**
    * Non-null only between W and onDestroyView; getBinding throws outside that window.
    */
   public BillingLayoutBinding binding;

   public BillingFragment() {
      super();
      BillingConfig config = BillingRegistry.config;
      if (config == null) {
         throw new IllegalArgumentException("Required value was null.");
      } else {
         this.linkProvider = config;
      }
   }

   public final BillingLayoutBinding getBinding() {
      BillingLayoutBinding current = this.binding;
      if (current == null) {
         throw new IllegalArgumentException("Required value was null.");
      } else {
         return current;
      }
   }

   @Override
   public final void onViewReady(Bundle savedInstanceState) {
      // The fragment is the listener for these five controls, and their ids are the ones
      // onButtonClick tests.
      this.getBinding().resolveButton.setOnClickListener(this);
      this.getBinding().annualContainer.setOnClickListener(this);
      this.getBinding().monthlyContainer.setOnClickListener(this);
      this.getBinding().restoreButton.setOnClickListener(this);
      this.getBinding().purchaseButton.setOnClickListener(this);
      final BillingLayoutBinding binding = this.getBinding();
      final BillingConfig linkProvider = this.linkProvider;
      final LegalLinksFormatter linkFormatter = this.linkFormatter;
      String privacyPolicyLink = linkProvider.getPrivacyPolicyLink();
      String termsOfUseLink = linkProvider.getTermsOfUseLink();
      linkFormatter.getClass();
      j_2.f(privacyPolicyLink, "privacyPolicyLink");
      j_2.f(termsOfUseLink, "termsOfUseLink");
      Context context = linkFormatter.context;
      String termsOfUseText = context.getString(R.string.termsOfUse);
      j_2.e(termsOfUseText, "getString(...)");
      // With a link L, termsOfUseText becomes <a href="L"> followed by the localized "terms of
      // use" text and </a>. The links are concatenated in as given.
      termsOfUseText = "<a href=\"" + termsOfUseLink + "\">" + termsOfUseText + "</a>";
      String legalText = context.getString(R.string.privacyPolicy);
      j_2.e(legalText, "getString(...)");
      // The aAndB format receives the two anchors as its arguments, terms of use first and privacy
      // policy second.
      legalText = context.getString(R.string.aAndB, termsOfUseText, "<a href=\"" + privacyPolicyLink + "\">" + legalText + "</a>");
      j_2.e(legalText, "getString(...)");
      Spanned spanned;
      // Parses legalText as HTML; below API 24 it uses the older Html.fromHtml overload instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         spanned = c1.b_2.b(legalText, 0, null, null);
      } else {
         spanned = Html.fromHtml(legalText, null, null);
      }

      TextView termsText = binding.termsText;
      termsText.setText(spanned);
      // Without LinkMovementMethod the anchors would render but taps would not follow them.
      termsText.setMovementMethod(LinkMovementMethod.getInstance());
      termsText.setLinksClickable(true);
      // On recreation the child fragment manager restores the embedded fragment, so it is added
      // only on first creation.
      if (savedInstanceState == null) {
         o0_2 fragmentManager = this.A();
         j_2.e(fragmentManager, "getChildFragmentManager(...)");
         a2.a_2 transaction = new a2.a_2(fragmentManager);
         // The pair's first element is cast to the screen class and its second to that screen's
         // argument Bundle.
         m_2 contentFragment = linkProvider.getContentFragment();
         th.b_2 screen = (th.b_2)contentFragment.a;
         Bundle arguments = (Bundle)contentFragment.b;
         transaction.f(R.id.fragmentContainer, transaction.d(e0_2.c(screen), arguments), null);
         transaction.h();
      }

   }

   @Override
   public final View W(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      j_2.f(inflater, "inflater");
      int initMarker = BillingLayoutBinding.INIT_MARKER;
      DataBinderMapperImpl mapper = n1.d_2.a;
      // The layout is inflated with attachToParent false; the returned root is attached by the
      // caller of W.
      BillingLayoutBinding layoutBinding = (BillingLayoutBinding) n1.f.w(inflater, R.layout.billing_layout, container, false, null);
      // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
      // survives configuration changes.
      layoutBinding.setViewModel(new ViewModelProvider(this).get(DefaultBillingViewModel.class));
      layoutBinding.E(this.I());
      this.binding = layoutBinding;
      View root = this.getBinding().k;
      j_2.e(root, "getRoot(...)");
      return root;
   }

   @Override
   public final BillingViewModel getViewModel() {
      // The view model is read back from the binding rather than kept in a field, so it is
      // available only while a binding exists.
      BillingViewModel viewModel = this.getBinding().viewModel;
      if (viewModel == null) {
         throw new IllegalArgumentException("Required value was null.");
      } else {
         return viewModel;
      }
   }

   @Override
   public final ScreenConfig getScreenConfig() {
      return new ScreenConfig.Named("BillingView", null, ScreenMode.SmallScreenPortrait, 2);
   }

   @Override
   public final void onButtonClick(int buttonId) {
      // Each branch logs its event before calling the view model; an id matching none of the five
      // does nothing.
      if (buttonId == R.id.resolveButton) {
         FirebaseManager.COMPANION.getClass();
         FirebaseManager.Events.log(FirebaseManager.EventCategory.USER_ACTION, "BillingResolveButtonClick");
         this.getViewModel().onResolveClick();
         return;
      }

      if (buttonId == R.id.restoreButton) {
         FirebaseManager.COMPANION.getClass();
         FirebaseManager.Events.log(FirebaseManager.EventCategory.USER_ACTION, "RestorePurchasesClick");
         this.getViewModel().onRestoreClick();
         return;
      }

      if (buttonId == R.id.annualContainer) {
         FirebaseManager.COMPANION.getClass();
         FirebaseManager.Events.log(FirebaseManager.EventCategory.USER_ACTION, "AnnualPlanClick");
         this.getViewModel().onAnnualPlanClick();
         return;
      }

      if (buttonId == R.id.monthlyContainer) {
         FirebaseManager.COMPANION.getClass();
         FirebaseManager.Events.log(FirebaseManager.EventCategory.USER_ACTION, "MonthlyPlanClick");
         this.getViewModel().onMonthlyPlanClick();
         return;
      }

      if (buttonId == R.id.purchaseButton) {
         FirebaseManager.COMPANION.getClass();
         FirebaseManager.Events.log(FirebaseManager.EventCategory.USER_ACTION, "PurchaseClick");
         this.getViewModel().onPurchaseClick();
      }

   }

   @Override
   public final void onDestroyView() {
      // After this, getBinding and getViewModel throw until W inflates a new binding.
      this.binding = null;
   }
}
