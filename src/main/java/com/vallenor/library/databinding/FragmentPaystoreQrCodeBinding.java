/*
 * Wraps the views of the fragment_paystore_qr_code layout so callers reach its two buttons, image,
 * title and frame through typed fields instead of repeated lookups. Either inflate overload
 * creates the view tree and hands it to bind. bind finds each required child by id in a fixed
 * order and fails fast with a NullPointerException naming the first id it cannot find. Once built,
 * the object holds only final references, so it always reflects that one inflated tree.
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

public final class FragmentPaystoreQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton paystoreQrCodeButton;

  @NonNull
  public final MaterialButton paystoreQrCodeCloseButton;

  @NonNull
  public final ImageView paystoreQrCodeImage;

  @NonNull
  public final TextView paystoreQrCodeTitle;

  @NonNull
  public final ImageView qrCodeFrame;

  private FragmentPaystoreQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton paystoreQrCodeButton,
      @NonNull MaterialButton paystoreQrCodeCloseButton, @NonNull ImageView paystoreQrCodeImage,
      @NonNull TextView paystoreQrCodeTitle, @NonNull ImageView qrCodeFrame) {
    this.rootView = rootView;
    this.paystoreQrCodeButton = paystoreQrCodeButton;
    this.paystoreQrCodeCloseButton = paystoreQrCodeCloseButton;
    this.paystoreQrCodeImage = paystoreQrCodeImage;
    this.paystoreQrCodeTitle = paystoreQrCodeTitle;
    this.qrCodeFrame = qrCodeFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaystoreQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params, and the
    // root stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaystoreQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed so it can build layout params for the root, while attaching is
    // left to the next step; with attachToParent true and a null parent, addView on null throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_paystore_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaystoreQrCodeBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the first view not found.
    int id;
    // Each lookup reassigns id just before searching, so the check order decides the message: if
    // the close button and the frame are both absent, it names paystore_qr_code_close_button
    // because that is checked second and the frame last.
    missingId: {
      id = R.id.paystore_qr_code_button;
      MaterialButton paystoreQrCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (paystoreQrCodeButton == null) {
        break missingId;
      }

      id = R.id.paystore_qr_code_close_button;
      MaterialButton paystoreQrCodeCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (paystoreQrCodeCloseButton == null) {
        break missingId;
      }

      id = R.id.paystore_qr_code_image;
      ImageView paystoreQrCodeImage = ViewBindings.findChildViewById(rootView, id);
      if (paystoreQrCodeImage == null) {
        break missingId;
      }

      id = R.id.paystore_qr_code_title;
      TextView paystoreQrCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (paystoreQrCodeTitle == null) {
        break missingId;
      }

      id = R.id.qr_code_frame;
      ImageView qrCodeFrame = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeFrame == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException even after
      // every child was found.
      return new FragmentPaystoreQrCodeBinding((ConstraintLayout) rootView, paystoreQrCodeButton,
          paystoreQrCodeCloseButton, paystoreQrCodeImage, paystoreQrCodeTitle, qrCodeFrame);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
