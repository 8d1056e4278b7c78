/*
 * Gives typed access to the fragment_paystore_shop layout: a ViewPager2, a TabLayout, a qr_code
 * ImageView and an upper_menu RelativeLayout, all under a RelativeLayout root. Inflation and
 * binding follow one path. inflate creates the tree without attaching, optionally adds it to the
 * parent, and then calls bind. bind resolves the four children by id and throws on the first one
 * missing.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.vallenor.library.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentPaystoreShopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final ImageView qrCode;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final RelativeLayout upperMenu;

  private FragmentPaystoreShopBinding(@NonNull RelativeLayout rootView, @NonNull ViewPager2 pager,
      @NonNull ImageView qrCode, @NonNull TabLayout tabLayout, @NonNull RelativeLayout upperMenu) {
    this.rootView = rootView;
    this.pager = pager;
    this.qrCode = qrCode;
    this.tabLayout = tabLayout;
    this.upperMenu = upperMenu;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaystoreShopBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the root is left detached and without
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaystoreShopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; adding is done just after, so
    // attachToParent true needs a non-null parent or addView throws.
    View root = inflater.inflate(R.layout.fragment_paystore_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaystoreShopBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the first view not found.
    int id;
    missingId: {
      // Checks run in the order pager, qr_code, tab_layout, upper_menu, and the first absent one
      // decides the error message; with qr_code and upper_menu both missing, qr_code is reported.
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.qr_code;
      ImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.upper_menu;
      RelativeLayout upperMenu = ViewBindings.findChildViewById(rootView, id);
      if (upperMenu == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails this cast with a ClassCastException.
      return new FragmentPaystoreShopBinding((RelativeLayout) rootView, pager, qrCode, tabLayout,
          upperMenu);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
