/*
 * Connects the four billing layouts to their generated binding classes. A static table maps each
 * layout resource id to a local constant from 1 to 4. b() switches on that constant and verifies
 * that the root view's tag reads "layout/<name>_0". When it does, b() returns a new binding for
 * that view; otherwise it throws. Layouts outside the table give null. c(), the multi-root
 * variant, validates only the first view's tag and always ends by returning null or throwing. a()
 * lists the base-adapters mapper as the only dependency.
 */
package com.quanoria.android.apps.billing.lib.android;

import android.util.SparseIntArray;
import android.view.View;

import com.quanoria.android.apps.vibration.meter.R;

import java.util.ArrayList;
import java.util.List;

import billingbinding.BillingFeatureDataItemBindingImpl;
import billingbinding.BillingFeatureHeaderItemBindingImpl;
import billingbinding.BillingFeatureLayoutBindingImpl;
import billingbinding.BillingLayoutBindingImpl;

import n1.b_2;
import n1.c_2;
import n1.f;

public class DataBinderMapperImpl extends b_2 {
  private static final int LAYOUT_BILLINGFEATUREDATAITEM = 1;

  private static final int LAYOUT_BILLINGFEATUREHEADERITEM = 2;

  private static final int LAYOUT_BILLINGFEATURELAYOUT = 3;

  private static final int LAYOUT_BILLINGLAYOUT = 4;

  /**
   * An unknown layout id reads back as 0, the lookup default, so the constants are kept at 1 and
   * above.
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(4);

  static {
    layoutIds.put(R.layout.billing_feature_data_item, LAYOUT_BILLINGFEATUREDATAITEM);
    layoutIds.put(R.layout.billing_feature_header_item, LAYOUT_BILLINGFEATUREHEADERITEM);
    layoutIds.put(R.layout.billing_feature_layout, LAYOUT_BILLINGFEATURELAYOUT);
    layoutIds.put(R.layout.billing_layout, LAYOUT_BILLINGLAYOUT);
  }

  @Override
  public final List<b_2> a() {
    ArrayList<b_2> result = new ArrayList<b_2>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final f b(c_2 mapperComponent, View view, int layoutId) {
    // For example, a layout from the auth module misses this table, gets 0, and returns null
    // without touching the view.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout must have a tagged root; a missing tag throws a RuntimeException.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_BILLINGFEATUREDATAITEM: {
          // The tag must equal the literal exactly. A tag with another suffix or a non-String
          // value ends in IllegalArgumentException.
          if("layout/billing_feature_data_item_0".equals(tag)) {
            return new BillingFeatureDataItemBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for billing_feature_data_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BILLINGFEATUREHEADERITEM: {
          if("layout/billing_feature_header_item_0".equals(tag)) {
            return new BillingFeatureHeaderItemBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for billing_feature_header_item is invalid. Received: " + tag);
        }
        case  LAYOUT_BILLINGFEATURELAYOUT: {
          if("layout/billing_feature_layout_0".equals(tag)) {
            return new BillingFeatureLayoutBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for billing_feature_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_BILLINGLAYOUT: {
          if("layout/billing_layout_0".equals(tag)) {
            return new BillingLayoutBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for billing_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final f c(c_2 mapperComponent, View[] views, int layoutId) {
    // An empty array returns null before views[0] is read.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
