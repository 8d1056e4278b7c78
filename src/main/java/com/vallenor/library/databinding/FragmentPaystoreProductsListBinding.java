/*
 * Binds the product-list layout, giving typed non-null fields for the product list, the search
 * field, the category strip, the empty-products message and a cart-detail bottom sheet. inflate
 * builds R.layout.fragment_paystore_products_list and passes the root to bind; bind can also be
 * given an existing tree. bind resolves 15 child IDs in order and builds the object only when
 * every one is found; otherwise it throws, naming the first ID it could not find. The fields never
 * change after construction, and getRoot returns the CoordinatorLayout root.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentPaystoreProductsListBinding implements ViewBinding {
  /**
   * Private and typed as CoordinatorLayout so that getRoot can return that class; bind casts the
   * given root to it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found by the camel-case ID bottomSheetGrapple, the same ID name the checkout layout uses; each
   * binding searches only its own root, so the shared name does not mix them up.
   */
  @NonNull
  public final ImageView bottomSheetGrapple;

  @NonNull
  public final ConstraintLayout bottomSheetPaystoreCartDetail;

  @NonNull
  public final MaterialButton buttonGotoCart;

  @NonNull
  public final LinearLayout categories;

  @NonNull
  public final HorizontalScrollView categoriesScroll;

  @NonNull
  public final MaterialButton checkmark;

  @NonNull
  public final ConstraintLayout noProducts;

  @NonNull
  public final TextView noProductsMessage;

  @NonNull
  public final ImageView paystoreCartDetailItemImage;

  @NonNull
  public final MaterialCardView paystoreCartDetailItemImageCard;

  @NonNull
  public final TextView paystoreCartDetailItemName;

  @NonNull
  public final RecyclerView paystoreProductsList;

  @NonNull
  public final TextInputLayout search;

  @NonNull
  public final TextInputEditText searchField;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * Private, so bind is the only way to get an instance; every argument it receives has already
   * passed a null check.
   */
  private FragmentPaystoreProductsListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView bottomSheetGrapple,
      @NonNull ConstraintLayout bottomSheetPaystoreCartDetail,
      @NonNull MaterialButton buttonGotoCart, @NonNull LinearLayout categories,
      @NonNull HorizontalScrollView categoriesScroll, @NonNull MaterialButton checkmark,
      @NonNull ConstraintLayout noProducts, @NonNull TextView noProductsMessage,
      @NonNull ImageView paystoreCartDetailItemImage,
      @NonNull MaterialCardView paystoreCartDetailItemImageCard,
      @NonNull TextView paystoreCartDetailItemName, @NonNull RecyclerView paystoreProductsList,
      @NonNull TextInputLayout search, @NonNull TextInputEditText searchField,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetPaystoreCartDetail = bottomSheetPaystoreCartDetail;
    this.buttonGotoCart = buttonGotoCart;
    this.categories = categories;
    this.categoriesScroll = categoriesScroll;
    this.checkmark = checkmark;
    this.noProducts = noProducts;
    this.noProductsMessage = noProductsMessage;
    this.paystoreCartDetailItemImage = paystoreCartDetailItemImage;
    this.paystoreCartDetailItemImageCard = paystoreCartDetailItemImageCard;
    this.paystoreCartDetailItemName = paystoreCartDetailItemName;
    this.paystoreProductsList = paystoreProductsList;
    this.search = search;
    this.searchField = searchField;
    this.swipeRefresh = swipeRefresh;
  }

  /**
   * Narrows ViewBinding.getRoot to CoordinatorLayout and returns the very view passed to bind.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaystoreProductsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent may be null only when attachToParent is false; with true, addView on null throws
   * NullPointerException.
   */
  @NonNull
  public static FragmentPaystoreProductsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false lets the parent shape the root's layout params without attaching
    // it; the explicit addView below performs the attach when requested.
    View root = inflater.inflate(R.layout.fragment_paystore_products_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a tree that lacks a view is already attached to parent when
    // the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any tree whose root is a CoordinatorLayout and whose descendants carry all 15 IDs
   * with matching view classes; a view of another class fails with ClassCastException.
   */
  @NonNull
  public static FragmentPaystoreProductsListBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // id is assigned before each lookup so that a break leaves it naming the failed view.
      // Example: with search and search_field both missing, search is checked first, so the error
      // names search.
      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_paystore_cart_detail;
      ConstraintLayout bottomSheetPaystoreCartDetail = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPaystoreCartDetail == null) {
        break missingId;
      }

      id = R.id.button_goto_cart;
      MaterialButton buttonGotoCart = ViewBindings.findChildViewById(rootView, id);
      if (buttonGotoCart == null) {
        break missingId;
      }

      id = R.id.categories;
      LinearLayout categories = ViewBindings.findChildViewById(rootView, id);
      if (categories == null) {
        break missingId;
      }

      id = R.id.categories_scroll;
      HorizontalScrollView categoriesScroll = ViewBindings.findChildViewById(rootView, id);
      if (categoriesScroll == null) {
        break missingId;
      }

      id = R.id.checkmark;
      MaterialButton checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.no_products;
      ConstraintLayout noProducts = ViewBindings.findChildViewById(rootView, id);
      if (noProducts == null) {
        break missingId;
      }

      id = R.id.no_products_message;
      TextView noProductsMessage = ViewBindings.findChildViewById(rootView, id);
      if (noProductsMessage == null) {
        break missingId;
      }

      id = R.id.paystore_cart_detail_item_image;
      ImageView paystoreCartDetailItemImage = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCartDetailItemImage == null) {
        break missingId;
      }

      id = R.id.paystore_cart_detail_item_image_card;
      MaterialCardView paystoreCartDetailItemImageCard = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCartDetailItemImageCard == null) {
        break missingId;
      }

      id = R.id.paystore_cart_detail_item_name;
      TextView paystoreCartDetailItemName = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCartDetailItemName == null) {
        break missingId;
      }

      id = R.id.paystore_products_list;
      RecyclerView paystoreProductsList = ViewBindings.findChildViewById(rootView, id);
      if (paystoreProductsList == null) {
        break missingId;
      }

      id = R.id.search;
      TextInputLayout search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_field;
      TextInputEditText searchField = ViewBindings.findChildViewById(rootView, id);
      if (searchField == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only when all 15 views were found; the cast throws ClassCastException if the root
      // is not a CoordinatorLayout.
      return new FragmentPaystoreProductsListBinding((CoordinatorLayout) rootView, bottomSheetGrapple,
          bottomSheetPaystoreCartDetail, buttonGotoCart, categories, categoriesScroll, checkmark,
          noProducts, noProductsMessage, paystoreCartDetailItemImage,
          paystoreCartDetailItemImageCard, paystoreCartDetailItemName, paystoreProductsList,
          search, searchField, swipeRefresh);
    }
    // Resolves the saved ID to a full name of the form package:id/entry, so a missing categories
    // strip gives a message ending in id/categories.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
