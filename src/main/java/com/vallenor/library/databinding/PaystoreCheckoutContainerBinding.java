/*
 * Wraps a layout whose root is a FragmentContainerView and which has no child views to look up.
 * `inflate` inflates without attaching, optionally adds the view to the parent, and `bind` only
 * checks the root for null and casts it.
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

/** Represents the fragment container view of the paystore checkout layout. */
public final class PaystoreCheckoutContainerBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  private PaystoreCheckoutContainerBinding(@NonNull FragmentContainerView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaystoreCheckoutContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PaystoreCheckoutContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that `inflate` returns the container itself and not the parent.
    // Attaching happens separately through `addView`, which throws if attachToParent is true and
    // parent is null.
    View root = inflater.inflate(R.layout.paystore_checkout_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaystoreCheckoutContainerBinding bind(@NonNull View rootView) {
    // Fails fast with the parameter name. A non-null root that is not a FragmentContainerView
    // fails on the cast below instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new PaystoreCheckoutContainerBinding((FragmentContainerView) rootView);
  }
}
