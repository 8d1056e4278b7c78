/*
 * Gives typed references to the views of R.layout.fragment_forgot_password so callers can reach
 * them without repeated id lookups. Both inflate overloads inflate the layout and pass its root to
 * bind, which is the only path to an instance. bind looks up each required child in a fixed order,
 * stops at the first one not found and throws with that id's resource name. The FrameLayout root
 * is exposed both through getRoot and as the cancel field. Every field is final and set once, so a
 * binding always describes one view tree.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentForgotPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  /**
   * Not a child lookup: bind stores the root view itself here, so cancel and getRoot() return the
   * same object.
   */
  @NonNull
  public final FrameLayout cancel;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final Guideline dividersVertGuideline;

  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Guideline logoGuideline;

  @NonNull
  public final MaterialButton resetPassword;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextInputLayout username;

  @NonNull
  public final RelativeLayout waitSpinner;

  @NonNull
  public final ImageView waitSpinnerImage;

  @NonNull
  public final TextView waitSpinnerText;

  /**
   * Private, so instances come only from bind, which has already found every child before calling
   * this.
   */
  private FragmentForgotPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBar, @NonNull FrameLayout cancel,
      @NonNull MaterialButton cancelButton, @NonNull View divider, @NonNull View divider2,
      @NonNull Guideline dividersVertGuideline, @NonNull TextInputEditText email,
      @NonNull ImageView logo, @NonNull Guideline logoGuideline,
      @NonNull MaterialButton resetPassword, @NonNull TextView title, @NonNull Toolbar toolbar,
      @NonNull TextInputLayout username, @NonNull RelativeLayout waitSpinner,
      @NonNull ImageView waitSpinnerImage, @NonNull TextView waitSpinnerText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.cancel = cancel;
    this.cancelButton = cancelButton;
    this.divider = divider;
    this.divider2 = divider2;
    this.dividersVertGuideline = dividersVertGuideline;
    this.email = email;
    this.logo = logo;
    this.logoGuideline = logoGuideline;
    this.resetPassword = resetPassword;
    this.title = title;
    this.toolbar = toolbar;
    this.username = username;
    this.waitSpinner = waitSpinner;
    this.waitSpinnerImage = waitSpinnerImage;
    this.waitSpinnerText = waitSpinnerText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is not attached; the
    // caller adds getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than the parent, while a
    // non-null parent still supplies layout params; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
    // A true attachToParent requires a non-null parent, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    // Each failed lookup breaks out to the error path after this block; the return inside is
    // reached only when every lookup succeeded.
    missingId: {
      id = R.id.app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      // No lookup here; this cast throws ClassCastException if the root is not a FrameLayout.
      FrameLayout cancel = (FrameLayout) rootView;

      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Checks run in this fixed order and only the first missing view is reported; if both
      // divider and divider2 were absent, the message names divider.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.dividers_vert_guideline;
      Guideline dividersVertGuideline = ViewBindings.findChildViewById(rootView, id);
      if (dividersVertGuideline == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.logo_guideline;
      Guideline logoGuideline = ViewBindings.findChildViewById(rootView, id);
      if (logoGuideline == null) {
        break missingId;
      }

      id = R.id.reset_password;
      MaterialButton resetPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetPassword == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.username;
      TextInputLayout username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      id = R.id.waitSpinner;
      RelativeLayout waitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinner == null) {
        break missingId;
      }

      id = R.id.waitSpinnerImage;
      ImageView waitSpinnerImage = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerImage == null) {
        break missingId;
      }

      id = R.id.waitSpinnerText;
      TextView waitSpinnerText = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerText == null) {
        break missingId;
      }

      return new FragmentForgotPasswordBinding((FrameLayout) rootView, appBar, cancel, cancelButton,
          divider, divider2, dividersVertGuideline, email, logo, logoGuideline, resetPassword,
          title, toolbar, username, waitSpinner, waitSpinnerImage, waitSpinnerText);
    }
    // getResourceName turns the numeric id into its full package:type/entry name; if email were
    // missing, the message would end with that name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required view fails here at bind time rather than later when the field
    // is used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
