/*
 * Binds the groups_list layout: a pending requests button, an empty message text and the groups
 * RecyclerView. Only the three-argument inflate is offered, so each caller supplies a parent or
 * null and an attach flag. bind then resolves the three views in that order and throws on the
 * first one missing.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.vallenor.library.R;

public final class FragmentGroupsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton pendingRequestsButton;

  @NonNull
  public final TextView emptyMessage;

  @NonNull
  public final RecyclerView groupsList;

  /**
   * Constructor order is button, text, then list, matching the lookup order in bind.
   */
  private FragmentGroupsListBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton pendingRequestsButton, @NonNull TextView emptyMessage,
      @NonNull RecyclerView groupsList) {
    this.rootView = rootView;
    this.pendingRequestsButton = pendingRequestsButton;
    this.emptyMessage = emptyMessage;
    this.groupsList = groupsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGroupsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the returned view the layout root that bind searches.
    View root = inflater.inflate(R.layout.fragment_groups_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupsListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // pending_requests_button is checked first, so if both it and empty_message were missing,
      // the message would name pending_requests_button.
      id = R.id.pending_requests_button;
      MaterialButton pendingRequestsButton = ViewBindings.findChildViewById(rootView, id);
      if (pendingRequestsButton == null) {
        break missingId;
      }

      id = R.id.empty_message;
      TextView emptyMessage = ViewBindings.findChildViewById(rootView, id);
      if (emptyMessage == null) {
        break missingId;
      }

      id = R.id.groups_list;
      RecyclerView groupsList = ViewBindings.findChildViewById(rootView, id);
      if (groupsList == null) {
        break missingId;
      }

      // The root must be a LinearLayout.
      return new FragmentGroupsListBinding((LinearLayout) rootView, pendingRequestsButton,
          emptyMessage, groupsList);
    }
    // For example, a layout without groups_list reports a name ending in id/groups_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
