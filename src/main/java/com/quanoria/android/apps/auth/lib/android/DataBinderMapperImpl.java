/*
 * Connects the four auth fragment layouts to their generated binding classes. A static table turns
 * each layout resource id into a small local constant. b() looks up that constant and checks that
 * the root view's tag is exactly "layout/<name>_0". It then constructs the matching binding, and
 * throws when the tag is missing or different. c() handles several root views: it checks only the
 * first view's tag and never returns a binding. a() reports the base-adapters mapper as the one
 * dependency.
 */
package com.quanoria.android.apps.auth.lib.android;

import android.util.SparseIntArray;
import android.view.View;

import com.quanoria.android.apps.vibration.meter.R;

import java.util.ArrayList;
import java.util.List;

import n1.b_2;
import n1.c_2;
import n1.f;

import authbinding.AuthFragmentDetailsBindingImpl;
import authbinding.AuthFragmentEntryBindingImpl;
import authbinding.AuthFragmentLoginBindingImpl;
import authbinding.AuthFragmentRegisterBindingImpl;

public class DataBinderMapperImpl extends b_2 {
  private static final int LAYOUT_AUTHFRAGMENTDETAILS = 1;

  private static final int LAYOUT_AUTHFRAGMENTENTRY = 2;

  private static final int LAYOUT_AUTHFRAGMENTLOGIN = 3;

  private static final int LAYOUT_AUTHFRAGMENTREGISTER = 4;

  /**
   * SparseIntArray.get returns 0 for a key it doesn't hold, so the local constants start at 1 and
   * 0 can mean "not one of ours".
   */
  public static final SparseIntArray layoutIds = new SparseIntArray(4);

  static {
    layoutIds.put(R.layout.auth_fragment_details, LAYOUT_AUTHFRAGMENTDETAILS);
    layoutIds.put(R.layout.auth_fragment_entry, LAYOUT_AUTHFRAGMENTENTRY);
    layoutIds.put(R.layout.auth_fragment_login, LAYOUT_AUTHFRAGMENTLOGIN);
    layoutIds.put(R.layout.auth_fragment_register, LAYOUT_AUTHFRAGMENTREGISTER);
  }

  @Override
  public final List<b_2> a() {
    // The capacity matches the single dependency added below.
    ArrayList<b_2> result = new ArrayList<b_2>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public final f b(c_2 mapperComponent, View view, int layoutId) {
    // A layout id outside the four auth layouts maps to 0 and skips straight to the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Any known layout requires a tagged root, and a null tag throws before any binding is
      // built.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AUTHFRAGMENTDETAILS: {
          // Calling equals on the literal also rejects a tag that isn't a String, which then falls
          // through to the exception.
          if("layout/auth_fragment_details_0".equals(tag)) {
            return new AuthFragmentDetailsBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for auth_fragment_details is invalid. Received: " + tag);
        }
        case  LAYOUT_AUTHFRAGMENTENTRY: {
          if("layout/auth_fragment_entry_0".equals(tag)) {
            return new AuthFragmentEntryBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for auth_fragment_entry is invalid. Received: " + tag);
        }
        case  LAYOUT_AUTHFRAGMENTLOGIN: {
          if("layout/auth_fragment_login_0".equals(tag)) {
            return new AuthFragmentLoginBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for auth_fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_AUTHFRAGMENTREGISTER: {
          if("layout/auth_fragment_register_0".equals(tag)) {
            return new AuthFragmentRegisterBindingImpl(mapperComponent, view);
          }
          throw new IllegalArgumentException("The tag for auth_fragment_register is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public final f c(c_2 mapperComponent, View[] views, int layoutId) {
    // Returning early on an empty array keeps views[0] below from going out of bounds.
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
