/*
 * Maps layout resource ids to generated binding classes. A static table turns each known R.layout
 * id into a local constant from 1 to 7, and b() switches on that constant, checks the root view's
 * tag and builds the matching binding. c() handles the multi-view case: it checks the first view's
 * tag for known layouts and then returns null in every case. a() returns instances of three other
 * mapper classes from library packages.
 */
package com.quanoria.android.apps.vibration.meter;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import n1.b_2;
import n1.c_2;
import n1.f;

import databinding.ActivityMainBindingImpl;
import databinding.FragmentAccountBindingImpl;
import databinding.FragmentDetailsBindingImpl;
import databinding.FragmentFrontBindingImpl;
import databinding.FragmentHistoryBindingImpl;
import databinding.HistoryItemBindingImpl;
import databinding.IntensityScaleItemBindingImpl;

public class DataBinderMapperImpl extends b_2 {
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_FRAGMENTACCOUNT = 2;

  private static final int LAYOUT_FRAGMENTDETAILS = 3;

  private static final int LAYOUT_FRAGMENTFRONT = 4;

  private static final int LAYOUT_FRAGMENTHISTORY = 5;

  private static final int LAYOUT_HISTORYITEM = 6;

  private static final int LAYOUT_INTENSITYSCALEITEM = 7;

  /**
   * SparseIntArray.get returns 0 for an absent key, so the local constants start at 1 and 0 means
   * "not a layout of this module".
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_account, LAYOUT_FRAGMENTACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_details, LAYOUT_FRAGMENTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_front, LAYOUT_FRAGMENTFRONT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_history, LAYOUT_FRAGMENTHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.history_item, LAYOUT_HISTORYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.intensity_scale_item, LAYOUT_INTENSITYSCALEITEM);
  }

  @Override
  public final f b(c_2 bindingComponent, View view, int layoutId) {
    // A layout id missing from the table yields 0, skips the whole block and falls through to the
    // null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view carries no tag is an error, not a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // The tag must equal exactly "layout/<layout name>_0". Any other tag, for example
          // "layout/activity_main_1", throws IllegalArgumentException instead of trying another
          // case.
          if("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTACCOUNT: {
          if("layout/fragment_account_0".equals(tag)) {
            return new FragmentAccountBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_account is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDETAILS: {
          if("layout/fragment_details_0".equals(tag)) {
            return new FragmentDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFRONT: {
          if("layout/fragment_front_0".equals(tag)) {
            return new FragmentFrontBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_front is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHISTORY: {
          if("layout/fragment_history_0".equals(tag)) {
            return new FragmentHistoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_history is invalid. Received: " + tag);
        }
        case  LAYOUT_HISTORYITEM: {
          if("layout/history_item_0".equals(tag)) {
            return new HistoryItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for history_item is invalid. Received: " + tag);
        }
        case  LAYOUT_INTENSITYSCALEITEM: {
          if("layout/intensity_scale_item_0".equals(tag)) {
            return new IntensityScaleItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for intensity_scale_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the lookup table, since every known case either
    // returns or throws.
    return null;
  }

  @Override
  public final f c(c_2 bindingComponent, View[] views, int layoutId) {
    // An empty array returns null before views[0] is indexed.
    if(views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // For a known layout with a tagged first view, and for unknown layouts, the result is still
    // null.
    return null;
  }

  @Override
  public final List<b_2> a() {
    // The initial capacity of 3 matches the three mappers added below.
    ArrayList<b_2> result = new ArrayList<b_2>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.quanoria.android.apps.auth.lib.android.DataBinderMapperImpl());
    result.add(new com.quanoria.android.apps.billing.lib.android.DataBinderMapperImpl());
    return result;
  }
}
