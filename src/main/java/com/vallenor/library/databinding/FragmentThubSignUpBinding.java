/*
 * Binds the fragment_thub_sign_up layout, whose root is a FrameLayout, to typed fields for its
 * text inputs, buttons, grouping layouts, titles, dividers, toolbar, and wait spinner layout and
 * image. inflate creates the tree and calls bind, which looks up thirty-one ids in a fixed order
 * and passes the views, with the root, to the private constructor. bind stops at the first missing
 * id and throws, so a binding that gets built has every field non-null.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.R;

public final class FragmentThubSignUpBinding implements ViewBinding {
  /**
   * The root is private and read through getRoot, the accessor ViewBinding requires; its
   * FrameLayout type comes from the cast in bind.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every view field is public and final, set once by the constructor, so a reference can't be
   * swapped even though the view it points to stays mutable.
   */
  @NonNull
  public final LinearLayout bottomGroup1;

  @NonNull
  public final LinearLayout bottomGroup2;

  @NonNull
  public final TextInputLayout confirmpin;

  @NonNull
  public final TextInputEditText confirmpinText;

  @NonNull
  public final View divider1;

  @NonNull
  public final View divider2;

  @NonNull
  public final View divider3;

  /**
   * email is bound directly as a TextInputEditText, while firstname, lastname, password, pin and
   * confirmpin each get both a TextInputLayout field and a separate edit text field.
   */
  @NonNull
  public final TextInputEditText email;

  @NonNull
  public final MaterialButton fbButton;

  @NonNull
  public final LinearLayout fieldsGroup1;

  @NonNull
  public final LinearLayout fieldsGroup2;

  @NonNull
  public final LinearLayout fieldsGroup3;

  @NonNull
  public final TextInputLayout firstname;

  @NonNull
  public final TextInputEditText firstnameText;

  @NonNull
  public final TextInputLayout lastname;

  @NonNull
  public final TextInputEditText lastnameText;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton nextButton;

  @NonNull
  public final TextInputLayout password;

  @NonNull
  public final TextInputEditText passwordText;

  @NonNull
  public final TextInputLayout pin;

  @NonNull
  public final TextInputEditText pinText;

  @NonNull
  public final MaterialButton prevButton;

  @NonNull
  public final TextView signinMessage;

  @NonNull
  public final TextView title1;

  @NonNull
  public final TextView title2;

  @NonNull
  public final TextView title3;

  @NonNull
  public final Toolbar toolbar;

  /**
   * username is bound only as a TextInputLayout; reaching its text goes through the layout's
   * getEditText rather than a field here.
   */
  @NonNull
  public final TextInputLayout username;

  /**
   * Bound as a RelativeLayout here, while the Facebook fragment binds the same R.id.waitSpinner as
   * a ProgressBar; ids are shared across layouts, so the field type depends on which layout is
   * bound.
   */
  @NonNull
  public final RelativeLayout waitSpinner;

  @NonNull
  public final ImageView waitSpinnerImage;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded.
   */
  private FragmentThubSignUpBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomGroup1,
      @NonNull LinearLayout bottomGroup2,
      @NonNull TextInputLayout confirmpin,
      @NonNull TextInputEditText confirmpinText,
      @NonNull View divider1,
      @NonNull View divider2,
      @NonNull View divider3,
      @NonNull TextInputEditText email,
      @NonNull MaterialButton fbButton,
      @NonNull LinearLayout fieldsGroup1,
      @NonNull LinearLayout fieldsGroup2,
      @NonNull LinearLayout fieldsGroup3,
      @NonNull TextInputLayout firstname,
      @NonNull TextInputEditText firstnameText,
      @NonNull TextInputLayout lastname,
      @NonNull TextInputEditText lastnameText,
      @NonNull MaterialButton loginButton,
      @NonNull MaterialButton nextButton,
      @NonNull TextInputLayout password,
      @NonNull TextInputEditText passwordText,
      @NonNull TextInputLayout pin,
      @NonNull TextInputEditText pinText,
      @NonNull MaterialButton prevButton,
      @NonNull TextView signinMessage,
      @NonNull TextView title1,
      @NonNull TextView title2,
      @NonNull TextView title3,
      @NonNull Toolbar toolbar,
      @NonNull TextInputLayout username,
      @NonNull RelativeLayout waitSpinner,
      @NonNull ImageView waitSpinnerImage) {
    // These assignments follow the positional parameter list that bind fills; many parameters
    // share a type, so swapping two arguments in bind would still compile and silently cross the
    // fields.
    this.rootView = rootView;
    this.bottomGroup1 = bottomGroup1;
    this.bottomGroup2 = bottomGroup2;
    this.confirmpin = confirmpin;
    this.confirmpinText = confirmpinText;
    this.divider1 = divider1;
    this.divider2 = divider2;
    this.divider3 = divider3;
    this.email = email;
    this.fbButton = fbButton;
    this.fieldsGroup1 = fieldsGroup1;
    this.fieldsGroup2 = fieldsGroup2;
    this.fieldsGroup3 = fieldsGroup3;
    this.firstname = firstname;
    this.firstnameText = firstnameText;
    this.lastname = lastname;
    this.lastnameText = lastnameText;
    this.loginButton = loginButton;
    this.nextButton = nextButton;
    this.password = password;
    this.passwordText = passwordText;
    this.pin = pin;
    this.pinText = pinText;
    this.prevButton = prevButton;
    this.signinMessage = signinMessage;
    this.title1 = title1;
    this.title2 = title2;
    this.title3 = title3;
    this.toolbar = toolbar;
    this.username = username;
    this.waitSpinner = waitSpinner;
    this.waitSpinnerImage = waitSpinnerImage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless shortcut: the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubSignUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only lends layout params; passing attachToParent true
    // with a null parent fails at addView below.
    View root = inflater.inflate(R.layout.fragment_thub_sign_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubSignUpBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the labeled block with id holding the lookup that failed. The checks run
    // in field order, so when several views are absent the exception names the first, for example
    // bottom_group1 before email.
    missingId: {
      // findChildViewById searches the views beneath rootView and returns null when nothing
      // matches rather than throwing, which is what every null check here relies on.
      id = R.id.bottom_group1;
      LinearLayout bottomGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (bottomGroup1 == null) {
        break missingId;
      }

      id = R.id.bottom_group2;
      LinearLayout bottomGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (bottomGroup2 == null) {
        break missingId;
      }

      id = R.id.confirmpin;
      TextInputLayout confirmpin = ViewBindings.findChildViewById(rootView, id);
      if (confirmpin == null) {
        break missingId;
      }

      // confirmpin and confirmpin_text are found independently by their own ids, not one through
      // the other, so both ids must exist in the layout.
      id = R.id.confirmpin_text;
      TextInputEditText confirmpinText = ViewBindings.findChildViewById(rootView, id);
      if (confirmpinText == null) {
        break missingId;
      }

      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.divider3;
      View divider3 = ViewBindings.findChildViewById(rootView, id);
      if (divider3 == null) {
        break missingId;
      }

      id = R.id.email;
      TextInputEditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.fb_button;
      MaterialButton fbButton = ViewBindings.findChildViewById(rootView, id);
      if (fbButton == null) {
        break missingId;
      }

      id = R.id.fields_group1;
      LinearLayout fieldsGroup1 = ViewBindings.findChildViewById(rootView, id);
      if (fieldsGroup1 == null) {
        break missingId;
      }

      id = R.id.fields_group2;
      LinearLayout fieldsGroup2 = ViewBindings.findChildViewById(rootView, id);
      if (fieldsGroup2 == null) {
        break missingId;
      }

      id = R.id.fields_group3;
      LinearLayout fieldsGroup3 = ViewBindings.findChildViewById(rootView, id);
      if (fieldsGroup3 == null) {
        break missingId;
      }

      id = R.id.firstname;
      TextInputLayout firstname = ViewBindings.findChildViewById(rootView, id);
      if (firstname == null) {
        break missingId;
      }

      id = R.id.firstname_text;
      TextInputEditText firstnameText = ViewBindings.findChildViewById(rootView, id);
      if (firstnameText == null) {
        break missingId;
      }

      id = R.id.lastname;
      TextInputLayout lastname = ViewBindings.findChildViewById(rootView, id);
      if (lastname == null) {
        break missingId;
      }

      id = R.id.lastname_text;
      TextInputEditText lastnameText = ViewBindings.findChildViewById(rootView, id);
      if (lastnameText == null) {
        break missingId;
      }

      id = R.id.login_button;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.next_button;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputLayout password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.password_text;
      TextInputEditText passwordText = ViewBindings.findChildViewById(rootView, id);
      if (passwordText == null) {
        break missingId;
      }

      id = R.id.pin;
      TextInputLayout pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      id = R.id.pin_text;
      TextInputEditText pinText = ViewBindings.findChildViewById(rootView, id);
      if (pinText == null) {
        break missingId;
      }

      id = R.id.prev_button;
      MaterialButton prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.signin_message;
      TextView signinMessage = ViewBindings.findChildViewById(rootView, id);
      if (signinMessage == null) {
        break missingId;
      }

      id = R.id.title1;
      TextView title1 = ViewBindings.findChildViewById(rootView, id);
      if (title1 == null) {
        break missingId;
      }

      id = R.id.title2;
      TextView title2 = ViewBindings.findChildViewById(rootView, id);
      if (title2 == null) {
        break missingId;
      }

      id = R.id.title3;
      TextView title3 = ViewBindings.findChildViewById(rootView, id);
      if (title3 == null) {
        break missingId;
      }

      // The found view is cast to the appcompat Toolbar at this assignment, so a layout using a
      // different Toolbar class throws ClassCastException instead of returning null.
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

      // The last two lookups are the wait spinner layout and its image, so they are reported
      // missing only after every earlier id has been found.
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

      // The cast requires a FrameLayout root; any other root type throws ClassCastException even
      // after all lookups pass.
      return new FragmentThubSignUpBinding((FrameLayout) rootView, bottomGroup1, bottomGroup2, confirmpin, confirmpinText, divider1, divider2, divider3, email, fbButton, fieldsGroup1, fieldsGroup2, fieldsGroup3, firstname, firstnameText, lastname, lastnameText, loginButton, nextButton, password, passwordText, pin, pinText, prevButton, signinMessage, title1, title2, title3, toolbar, username, waitSpinner, waitSpinnerImage);
    }
    // getResourceName turns the failed int id into its readable package:type/entry name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
