/*
 * Gives typed access to the views of R.layout.fragment_paystore_cart_items_list under a
 * CoordinatorLayout root. The fifteen children include a RecyclerView, a NumberPicker, several
 * ConstraintLayout containers, buttons, text views and images. The inflate overloads build the
 * tree and pass it to bind, which looks up each child in a fixed order and throws on the first one
 * missing. Otherwise it wraps them in a new instance. The class only stores references and sets no
 * state on the views.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentPaystoreCartItemsListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageView bottomSheetGrapple;

  /**
   * findChildViewById returns the view already typed as the field type, so a view of another class
   * under this id fails with ClassCastException rather than the missing-view exception.
   */
  @NonNull
  public final ConstraintLayout bottomSheetPaystoreQuantityPicker;

  @NonNull
  public final ConstraintLayout noCartItems;

  @NonNull
  public final MaterialButton noCartItemsButton;

  @NonNull
  public final TextView noCartItemsMessage;

  /**
   * Only the reference is stored; its range and value are whatever the layout or a caller sets.
   */
  @NonNull
  public final NumberPicker numberPicker;

  @NonNull
  public final ConstraintLayout orderSummary;

  @NonNull
  public final TextView orderSummaryTotalPrice;

  @NonNull
  public final TextView orderSummaryTotalQuantity;

  /**
   * Only the RecyclerView is stored; no adapter or layout manager is set here, so callers must
   * attach them before any items appear.
   */
  @NonNull
  public final RecyclerView payStoreCartItemsList;

  @NonNull
  public final TextView paystoreNumberPickerTitle;

  @NonNull
  public final MaterialButton paystoreOrderSummaryButton;

  @NonNull
  public final MaterialButton paystoreQuantityPickerCloseButton;

  @NonNull
  public final ImageView rectangleBackground;

  @NonNull
  public final ImageView rectangleShadow;

  /**
   * Private and called only from bind, so all fifteen child arguments have already been checked
   * for null when they arrive.
   */
  private FragmentPaystoreCartItemsListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView bottomSheetGrapple,
      @NonNull ConstraintLayout bottomSheetPaystoreQuantityPicker,
      @NonNull ConstraintLayout noCartItems, @NonNull MaterialButton noCartItemsButton,
      @NonNull TextView noCartItemsMessage, @NonNull NumberPicker numberPicker,
      @NonNull ConstraintLayout orderSummary, @NonNull TextView orderSummaryTotalPrice,
      @NonNull TextView orderSummaryTotalQuantity, @NonNull RecyclerView payStoreCartItemsList,
      @NonNull TextView paystoreNumberPickerTitle, @NonNull MaterialButton paystoreOrderSummaryButton,
      @NonNull MaterialButton paystoreQuantityPickerCloseButton,
      @NonNull ImageView rectangleBackground, @NonNull ImageView rectangleShadow) {
    this.rootView = rootView;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetPaystoreQuantityPicker = bottomSheetPaystoreQuantityPicker;
    this.noCartItems = noCartItems;
    this.noCartItemsButton = noCartItemsButton;
    this.noCartItemsMessage = noCartItemsMessage;
    this.numberPicker = numberPicker;
    this.orderSummary = orderSummary;
    this.orderSummaryTotalPrice = orderSummaryTotalPrice;
    this.orderSummaryTotalQuantity = orderSummaryTotalQuantity;
    this.payStoreCartItemsList = payStoreCartItemsList;
    this.paystoreNumberPickerTitle = paystoreNumberPickerTitle;
    this.paystoreOrderSummaryButton = paystoreOrderSummaryButton;
    this.paystoreQuantityPickerCloseButton = paystoreQuantityPickerCloseButton;
    this.rectangleBackground = rectangleBackground;
    this.rectangleShadow = rectangleShadow;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaystoreCartItemsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with attachToRoot false returns the layout root itself while parent still supplies
   * layout params; addView then attaches it when asked, so parent must be non-null in that case.
   */
  @NonNull
  public static FragmentPaystoreCartItemsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_paystore_cart_items_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaystoreCartItemsListBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that, after a break out of missingId, it names the view
    // that was not found.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null; a layout missing both
      // rectangle_background and rectangle_shadow reports only rectangle_background.
      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_paystore_quantity_picker;
      ConstraintLayout bottomSheetPaystoreQuantityPicker = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPaystoreQuantityPicker == null) {
        break missingId;
      }

      id = R.id.no_cart_items;
      ConstraintLayout noCartItems = ViewBindings.findChildViewById(rootView, id);
      if (noCartItems == null) {
        break missingId;
      }

      id = R.id.no_cart_items_button;
      MaterialButton noCartItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (noCartItemsButton == null) {
        break missingId;
      }

      id = R.id.no_cart_items_message;
      TextView noCartItemsMessage = ViewBindings.findChildViewById(rootView, id);
      if (noCartItemsMessage == null) {
        break missingId;
      }

      id = R.id.number_picker;
      NumberPicker numberPicker = ViewBindings.findChildViewById(rootView, id);
      if (numberPicker == null) {
        break missingId;
      }

      id = R.id.order_summary;
      ConstraintLayout orderSummary = ViewBindings.findChildViewById(rootView, id);
      if (orderSummary == null) {
        break missingId;
      }

      id = R.id.order_summary_total_price;
      TextView orderSummaryTotalPrice = ViewBindings.findChildViewById(rootView, id);
      if (orderSummaryTotalPrice == null) {
        break missingId;
      }

      id = R.id.order_summary_total_quantity;
      TextView orderSummaryTotalQuantity = ViewBindings.findChildViewById(rootView, id);
      if (orderSummaryTotalQuantity == null) {
        break missingId;
      }

      id = R.id.pay_store_cart_items_list;
      // Like every lookup here, this searches only descendants of the root, so a view with this id
      // outside the inflated tree is never found.
      RecyclerView payStoreCartItemsList = ViewBindings.findChildViewById(rootView, id);
      if (payStoreCartItemsList == null) {
        break missingId;
      }

      id = R.id.paystore_number_picker_title;
      TextView paystoreNumberPickerTitle = ViewBindings.findChildViewById(rootView, id);
      if (paystoreNumberPickerTitle == null) {
        break missingId;
      }

      id = R.id.paystore_order_summary_button;
      MaterialButton paystoreOrderSummaryButton = ViewBindings.findChildViewById(rootView, id);
      if (paystoreOrderSummaryButton == null) {
        break missingId;
      }

      id = R.id.paystore_quantity_picker_close_button;
      MaterialButton paystoreQuantityPickerCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (paystoreQuantityPickerCloseButton == null) {
        break missingId;
      }

      id = R.id.rectangle_background;
      ImageView rectangleBackground = ViewBindings.findChildViewById(rootView, id);
      if (rectangleBackground == null) {
        break missingId;
      }

      id = R.id.rectangle_shadow;
      ImageView rectangleShadow = ViewBindings.findChildViewById(rootView, id);
      if (rectangleShadow == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups succeeded; the cast throws ClassCastException if the
      // root is not a CoordinatorLayout.
      return new FragmentPaystoreCartItemsListBinding((CoordinatorLayout) rootView, bottomSheetGrapple,
          bottomSheetPaystoreQuantityPicker, noCartItems, noCartItemsButton, noCartItemsMessage,
          numberPicker, orderSummary, orderSummaryTotalPrice, orderSummaryTotalQuantity,
          payStoreCartItemsList, paystoreNumberPickerTitle, paystoreOrderSummaryButton,
          paystoreQuantityPickerCloseButton, rectangleBackground, rectangleShadow);
    }
    // Converts the failed numeric id to its resource name so the message identifies the view, for
    // example the name of R.id.number_picker when that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
