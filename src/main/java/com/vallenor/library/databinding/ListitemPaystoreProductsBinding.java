/*
 * Binds the product list-item layout to typed view references. `inflate` loads the layout without
 * attaching it, optionally adds it to the parent, and then passes the root to `bind`. `bind` looks
 * up each required child by id and builds the holder, or throws a NullPointerException naming the
 * first id it cannot find. The holder keeps the root LinearLayout, which `getRoot` returns, and
 * exposes the six child views as final fields.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/** Defines the paystore shop product item card list. */
public final class ListitemPaystoreProductsBinding implements ViewBinding {
  /**
   * Root of the inflated layout. `bind` casts the view it is given to LinearLayout, so a root of
   * any other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /** Represents the "add to cart" button view. */
  @NonNull
  public final MaterialButton addToCartButton;

  /** Represents the basic/regular material card view of the list item. */
  @NonNull
  public final MaterialCardView itemCard;

  /** Represents the product's related image. */
  @NonNull
  public final ImageView itemImage;

  /** Represents the material card view wrapping the image view. */
  @NonNull
  public final MaterialCardView itemImageCard;

  /** Represents the product's name. */
  @NonNull
  public final TextView itemName;

  /** Represents the product's price. */
  @NonNull
  public final TextView itemPrice;

  /**
   * Only `bind` calls this, and only after every lookup has succeeded, so none of the arguments is
   * null.
   */
  private ListitemPaystoreProductsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton addToCartButton, @NonNull MaterialCardView itemCard,
      @NonNull ImageView itemImage, @NonNull MaterialCardView itemImageCard,
      @NonNull TextView itemName, @NonNull TextView itemPrice) {
    this.rootView = rootView;
    this.addToCartButton = addToCartButton;
    this.itemCard = itemCard;
    this.itemImage = itemImage;
    this.itemImageCard = itemImageCard;
    this.itemName = itemName;
    this.itemPrice = itemPrice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemPaystoreProductsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root gets no layout params generated from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemPaystoreProductsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because, when true, `inflate` returns the parent instead
    // of the inflated view. Attaching is done by `addView` below, so `root` is always the layout's
    // own root.
    View root = inflater.inflate(R.layout.listitem_paystore_products, parent, false);
    // With attachToParent true and a null parent, `addView` throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemPaystoreProductsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out of this labeled block while `id` still holds the id just
    // tried, so the code after the block can report exactly which view is missing.
    missingId: {
      // Lookups run in a fixed order, and the first missing view is the one reported. For example,
      // if both item_name and item_price are absent, the error names item_name.
      id = R.id.add_to_cart_button;
      MaterialButton addToCartButton = ViewBindings.findChildViewById(rootView, id);
      if (addToCartButton == null) {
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

      // Reached only when all six lookups returned a non-null view.
      return new ListitemPaystoreProductsBinding((LinearLayout) rootView, addToCartButton,
          itemCard, itemImage, itemImageCard, itemName, itemPrice);
    }
    // Builds the message from the full resource name of the missing id rather than its raw integer
    // value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
