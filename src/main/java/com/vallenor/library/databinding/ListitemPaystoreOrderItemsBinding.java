/*
 * Exposes the views of the listitem_paystore_order_items layout under a ConstraintLayout root.
 * These are an outer card, the item image and its card, message and name texts, and a quantity
 * button. Both inflate overloads build the tree and end in bind. bind resolves all six children by
 * id in a set order and, on the first one absent, throws a NullPointerException whose message
 * carries that id's resource name. bind also works on a tree inflated elsewhere, as long as it has
 * these ids and a ConstraintLayout root.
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
import com.google.android.material.card.MaterialCardView;

public final class ListitemPaystoreOrderItemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView itemCard;

  @NonNull
  public final ImageView itemImage;

  @NonNull
  public final MaterialCardView itemImageCard;

  @NonNull
  public final TextView itemMessage;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final MaterialButton quantityButton;

  private ListitemPaystoreOrderItemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView itemCard, @NonNull ImageView itemImage,
      @NonNull MaterialCardView itemImageCard, @NonNull TextView itemMessage,
      @NonNull TextView itemName, @NonNull MaterialButton quantityButton) {
    this.rootView = rootView;
    this.itemCard = itemCard;
    this.itemImage = itemImage;
    this.itemImageCard = itemImageCard;
    this.itemMessage = itemMessage;
    this.itemName = itemName;
    this.quantityButton = quantityButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemPaystoreOrderItemsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is neither attached nor given layout
    // params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemPaystoreOrderItemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when present, shapes the root's layout params; adding to it waits for the check
    // below, and calling with true and a null parent throws at addView.
    View root = inflater.inflate(R.layout.listitem_paystore_order_items, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemPaystoreOrderItemsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the first view not found.
    int id;
    missingId: {
      // Lookups run item_card, item_image, item_image_card, item_message, item_name,
      // quantity_button; with item_image and item_name both gone, the message names item_image.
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

      id = R.id.item_message;
      TextView itemMessage = ViewBindings.findChildViewById(rootView, id);
      if (itemMessage == null) {
        break missingId;
      }

      id = R.id.item_name;
      TextView itemName = ViewBindings.findChildViewById(rootView, id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.quantity_button;
      MaterialButton quantityButton = ViewBindings.findChildViewById(rootView, id);
      if (quantityButton == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; a root of any other type than
      // ConstraintLayout fails this cast.
      return new ListitemPaystoreOrderItemsBinding((ConstraintLayout) rootView, itemCard, itemImage,
          itemImageCard, itemMessage, itemName, quantityButton);
    }
    // getResourceName yields the package:type/name form of the failing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
