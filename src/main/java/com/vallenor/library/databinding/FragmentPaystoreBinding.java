/*
 * Wraps R.layout.fragment_paystore, whose root is a FragmentContainerView with no looked-up
 * children. bind makes no id lookups, so it cannot report a missing view; it only null-checks and
 * casts the root.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.vallenor.library.R;

public final class FragmentPaystoreBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  /**
   * Same object as the root: bind passes the cast root for both this field and rootView.
   */
  @NonNull
  public final FragmentContainerView content;

  private FragmentPaystoreBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView content) {
    this.rootView = rootView;
    this.content = content;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaystoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaystoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_paystore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaystoreBinding bind(@NonNull View rootView) {
    // Explicit null check in place of the id-based ones; any non-null view that is not a
    // FragmentContainerView fails with ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FragmentContainerView content = (FragmentContainerView) rootView;

    return new FragmentPaystoreBinding((FragmentContainerView) rootView, content);
  }
}
