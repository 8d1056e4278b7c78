/*
 * Provides typed handles for the two buttons of the delete_account_owner_warning layout, email
 * support and got it. inflate builds the tree, and bind finds both buttons under the root in that
 * order, throwing a NullPointerException that names the first id it cannot find.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

public final class FragmentDeleteAccountOwnerWarningBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton emailSupportButton;

  @NonNull
  public final MaterialButton gotItButton;

  private FragmentDeleteAccountOwnerWarningBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton emailSupportButton,
      @NonNull MaterialButton gotItButton) {
    this.rootView = rootView;
    this.emailSupportButton = emailSupportButton;
    this.gotItButton = gotItButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteAccountOwnerWarningBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout attributes have no parent to interpret them,
    // and the caller attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteAccountOwnerWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets its layout parameters apply, while attachToRoot false keeps the
    // returned view the layout root.
    View root = inflater.inflate(R.layout.fragment_delete_account_owner_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteAccountOwnerWarningBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.email_support_button;
      MaterialButton emailSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (emailSupportButton == null) {
        break missingId;
      }

      // Reached only when email_support_button was found; a failure here leaves id at
      // R.id.got_it_button.
      id = R.id.got_it_button;
      MaterialButton gotItButton = ViewBindings.findChildViewById(rootView, id);
      if (gotItButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout.
      return new FragmentDeleteAccountOwnerWarningBinding((LinearLayout) rootView, emailSupportButton, gotItButton);
    }
    // getResourceName resolves the numeric id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
