/*
 * Holds typed references to the views of one listitem_paystore_cart_item row under a
 * ConstraintLayout root. These are the delete and quantity buttons, the item image inside its own
 * card, the name and price texts, an outer card and a Guideline. A caller inflates through either
 * inflate overload or calls bind on a tree it already has. Both paths end in bind, which looks up
 * all eight children by id in a fixed order and throws a NullPointerException naming the first id
 * not found. With the three-argument inflate and attachToParent false, the parent supplies layout
 * params but the row is not added to it.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ListitemPaystoreCartItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton deleteButton;

  /**
   * A Guideline only positions other views and draws nothing, yet bind still requires it, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final MaterialCardView itemCard;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final MaterialCardView itemImageCard;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final TextView itemPrice;

  @NonNull
  public final MaterialButton quantityButton;

  private ListitemPaystoreCartItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton deleteButton, @NonNull Guideline guideline2,
      @NonNull MaterialCardView itemCard, @NonNull ImageView itemImage,
      @NonNull MaterialCardView itemImageCard, @NonNull TextView itemName,
      @NonNull TextView itemPrice, @NonNull MaterialButton quantityButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.guideline2 = guideline2;
    this.itemCard = itemCard;
    this.itemImage = itemImage;
    this.itemImageCard = itemImageCard;
    this.itemName = itemName;
    this.itemPrice = itemPrice;
    this.quantityButton = quantityButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemPaystoreCartItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not turned into layout params and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemPaystoreCartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; attaching happens in the next step only when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.listitem_paystore_cart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemPaystoreCartItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the first view not found.
    int id;
    missingId: {
      // Checks run from delete_button first to quantity_button last; if guideline2 and item_price
      // are both gone, the message names guideline2.
      id = R.id.delete_button;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.item_card;
      MaterialCardView itemCard = ViewBindings.findChildViewById(rootView, id);
      if (itemCard == null) {
        break missingId;
      }

      id = R.id.item_image;
      ImageView itemImage = ViewBindings.findChildViewById(rootView, id);
      if (itemImage == null) {
        break missingId;
      }

      id = R.id.item_image_card;
      MaterialCardView itemImageCard = ViewBindings.findChildViewById(rootView, id);
      if (itemImageCard == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_price;
      TextView itemPrice = ViewBindings.findChildViewById(rootView, id);
      if (itemPrice == null) {
        break missingId;
      }

      id = R.id.quantity_button;
      MaterialButton quantityButton = ViewBindings.findChildViewById(rootView, id);
      if (quantityButton == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the root must also be a ConstraintLayout
      // for this cast.
      return new ListitemPaystoreCartItemBinding((ConstraintLayout) rootView, deleteButton,
          guideline2, itemCard, itemImage, itemImageCard, itemName, itemPrice, quantityButton);
    }
    // getResourceName gives the failing id in package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
