/*
 * Binds the order-items layout: inflate builds R.layout.fragment_paystore_orders_item_list and
 * hands the root to bind, and bind resolves five child views before it builds the object. Those
 * views are the item list, the swipe-refresh container and the empty-state container with its
 * message and button. If any lookup fails, bind throws NullPointerException naming the first
 * missing ID, so a returned binding always holds all five views.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentPaystoreOrdersItemListBinding implements ViewBinding {
  /**
   * Private and typed as RelativeLayout so that getRoot can return that class; bind casts its
   * argument to it, which throws ClassCastException for any other root type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout noOrderItems;

  @NonNull
  public final MaterialButton noOrderItemsButton;

  @NonNull
  public final TextView noOrderItemsMessage;

  @NonNull
  public final RecyclerView payStoreOrderItemsList;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private FragmentPaystoreOrdersItemListBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout noOrderItems, @NonNull MaterialButton noOrderItemsButton,
      @NonNull TextView noOrderItemsMessage, @NonNull RecyclerView payStoreOrderItemsList,
      @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.noOrderItems = noOrderItems;
    this.noOrderItemsButton = noOrderItemsButton;
    this.noOrderItemsMessage = noOrderItemsMessage;
    this.payStoreOrderItemsList = payStoreOrderItemsList;
    this.swipeRefresh = swipeRefresh;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaystoreOrdersItemListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPaystoreOrdersItemListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here: the parent only provides layout params, and addView attaches
    // the root when requested. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_paystore_orders_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaystoreOrdersItemListBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // The lookups run in a fixed order, with id set before each one; if both no_order_items and
      // swipe_refresh are absent, the message names no_order_items.
      id = R.id.no_order_items;
      ConstraintLayout noOrderItems = ViewBindings.findChildViewById(rootView, id);
      if (noOrderItems == null) {
        break missingId;
      }

      id = R.id.no_order_items_button;
      MaterialButton noOrderItemsButton = ViewBindings.findChildViewById(rootView, id);
      if (noOrderItemsButton == null) {
        break missingId;
      }

      id = R.id.no_order_items_message;
      TextView noOrderItemsMessage = ViewBindings.findChildViewById(rootView, id);
      if (noOrderItemsMessage == null) {
        break missingId;
      }

      id = R.id.pay_store_order_items_list;
      RecyclerView payStoreOrderItemsList = ViewBindings.findChildViewById(rootView, id);
      if (payStoreOrderItemsList == null) {
        break missingId;
      }

      id = R.id.swipe_refresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // Reached only after all five lookups found a view; the layout's swipe_refresh ID is
      // resolved only inside this root.
      return new FragmentPaystoreOrdersItemListBinding((RelativeLayout) rootView, noOrderItems,
          noOrderItemsButton, noOrderItemsMessage, payStoreOrderItemsList, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
