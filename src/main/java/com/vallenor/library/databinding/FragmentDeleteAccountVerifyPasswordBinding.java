/*
 * Binds the delete_account_verify_password layout: two buttons, the password field, the invalid
 * password message, and a waiting overlay with its spinner image. inflate builds the tree, and
 * bind looks up the six views in declaration order, throwing on the first one not found, so a
 * returned binding has every field set. Its root is a FrameLayout, unlike the other delete account
 * bindings here, which use LinearLayout roots.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.vallenor.library.R;

public final class FragmentDeleteAccountVerifyPasswordBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton confirmDeleteButton;

  @NonNull
  public final TextInputEditText deleteAccountPasswordInput;

  @NonNull
  public final TextView invalidPasswordMessage;

  /**
   * waitingScreen and waitingScreenSpinner are each looked up directly under the root, so neither
   * lookup depends on how the other is nested.
   */
  @NonNull
  public final FrameLayout waitingScreen;

  /**
   * Typed as ImageView, so the view with id waiting_screen_spinner must be an ImageView or a
   * subclass for the assignment to succeed.
   */
  @NonNull
  public final ImageView waitingScreenSpinner;

  private FragmentDeleteAccountVerifyPasswordBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton cancelButton,
      @NonNull MaterialButton confirmDeleteButton,
      @NonNull TextInputEditText deleteAccountPasswordInput,
      @NonNull TextView invalidPasswordMessage,
      @NonNull FrameLayout waitingScreen,
      @NonNull ImageView waitingScreenSpinner) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.confirmDeleteButton = confirmDeleteButton;
    this.deleteAccountPasswordInput = deleteAccountPasswordInput;
    this.invalidPasswordMessage = invalidPasswordMessage;
    this.waitingScreen = waitingScreen;
    this.waitingScreenSpinner = waitingScreenSpinner;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeleteAccountVerifyPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the caller attaches getRoot(), and the root's layout attributes have no parent to
    // interpret them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeleteAccountVerifyPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Unattached inflation returns the FrameLayout root itself, which bind then casts.
    View root = inflater.inflate(R.layout.fragment_delete_account_verify_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeleteAccountVerifyPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The info screen's binding looks up the same R.id.cancel_button; lookups are scoped to this
      // root, so only this layout's button is found.
      id = R.id.cancel_button;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirm_delete_button;
      MaterialButton confirmDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmDeleteButton == null) {
        break missingId;
      }

      id = R.id.delete_account_password_input;
      TextInputEditText deleteAccountPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountPasswordInput == null) {
        break missingId;
      }

      id = R.id.invalid_password_message;
      TextView invalidPasswordMessage = ViewBindings.findChildViewById(rootView, id);
      if (invalidPasswordMessage == null) {
        break missingId;
      }

      id = R.id.waiting_screen;
      FrameLayout waitingScreen = ViewBindings.findChildViewById(rootView, id);
      if (waitingScreen == null) {
        break missingId;
      }

      // Last lookup; a failure here means every earlier view exists, and the message ends in
      // id/waiting_screen_spinner.
      id = R.id.waiting_screen_spinner;
      ImageView waitingScreenSpinner = ViewBindings.findChildViewById(rootView, id);
      if (waitingScreenSpinner == null) {
        break missingId;
      }

      // The cast expects a FrameLayout root; a LinearLayout here would throw ClassCastException.
      return new FragmentDeleteAccountVerifyPasswordBinding((FrameLayout) rootView, cancelButton, confirmDeleteButton, deleteAccountPasswordInput, invalidPasswordMessage, waitingScreen, waitingScreenSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
