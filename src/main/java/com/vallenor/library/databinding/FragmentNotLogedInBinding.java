/*
 * Gives typed access to the views of R.layout.fragment_not_loged_in: two buttons, three text views
 * and an image under a ConstraintLayout root. The inflate overloads build the tree and hand it to
 * bind, which looks up each of the six children in a fixed order. It throws on the first one
 * missing, naming its resource, and otherwise wraps them in a new instance whose fields never
 * change.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentNotLogedInBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView noAccountMessege;

  @NonNull
  public final ImageView noGroupImage;

  @NonNull
  public final MaterialButton signupButton;

  @NonNull
  public final TextView title;

  /**
   * Private; instances come only from bind after every child has been found.
   */
  private FragmentNotLogedInBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton loginButton, @NonNull TextView message,
      @NonNull TextView noAccountMessege, @NonNull ImageView noGroupImage,
      @NonNull MaterialButton signupButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.loginButton = loginButton;
    this.message = message;
    this.noAccountMessege = noAccountMessege;
    this.noGroupImage = noGroupImage;
    this.signupButton = signupButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotLogedInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotLogedInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout root; when attachToParent is
    // true it is then added to parent, which must be non-null.
    View root = inflater.inflate(R.layout.fragment_not_loged_in, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotLogedInBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first; the first null breaks out with id still naming that view, so
    // later lookups are skipped and only one missing view is reported.
    missingId: {
      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.no_account_messege;
      TextView noAccountMessege = ViewBindings.findChildViewById(rootView, id);
      if (noAccountMessege == null) {
        break missingId;
      }

      id = R.id.no_group_image;
      ImageView noGroupImage = ViewBindings.findChildViewById(rootView, id);
      if (noGroupImage == null) {
        break missingId;
      }

      id = R.id.signup_button;
      MaterialButton signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      // The search covers only this root's descendants, so the view found under R.id.title belongs
      // to this inflated tree even though other layouts use the same id.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FragmentNotLogedInBinding((ConstraintLayout) rootView, loginButton, message,
          noAccountMessege, noGroupImage, signupButton, title);
    }
    // For example, if no_group_image is absent, id holds R.id.no_group_image and the exception
    // message ends with that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
