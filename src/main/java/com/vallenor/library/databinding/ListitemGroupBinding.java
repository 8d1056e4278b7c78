/*
 * Gives typed access to the views of the listitem_group layout, whose root is a MaterialCardView.
 * inflate builds the row without attaching it, adds it to the parent only when asked, and hands
 * the row to bind. bind looks up the seven required children by id in a fixed order and constructs
 * the binding only when every one of them is found. The first child it cannot find ends the lookup
 * with a NullPointerException that names that child's resource id.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.vallenor.library.R;

public final class ListitemGroupBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView groupCard;

  @NonNull
  public final ImageView groupBanner;

  @NonNull
  public final ImageView groupVeil;

  @NonNull
  public final ImageView groupPrivate;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final TextView groupMemberCount;

  @NonNull
  public final LinearLayout membersList;

  @NonNull
  public final MaterialButton joinButton;

  private ListitemGroupBinding(@NonNull MaterialCardView rootView, @NonNull ImageView groupBanner,
      @NonNull ImageView groupVeil, @NonNull ImageView groupPrivate, @NonNull TextView groupName,
      @NonNull TextView groupMemberCount, @NonNull LinearLayout membersList,
      @NonNull MaterialButton joinButton) {
    this.rootView = rootView;
    // The root card is stored twice, so groupCard and getRoot() return the same view.
    this.groupCard = rootView;
    this.groupBanner = groupBanner;
    this.groupVeil = groupVeil;
    this.groupPrivate = groupPrivate;
    this.groupName = groupName;
    this.groupMemberCount = groupMemberCount;
    this.membersList = membersList;
    this.joinButton = joinButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the row itself; with true, LayoutInflater would
    // return the parent, and bind would then search the wrong view. The parent is still passed so
    // that its layout params apply to the row.
    View root = inflater.inflate(R.layout.listitem_group, parent, false);
    // Although parent is @Nullable, attachToParent true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemGroupBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id it was
    // searching for. The code after the block turns that id into its name.
    missingId: {
      id = R.id.group_banner;
      ImageView groupBanner = ViewBindings.findChildViewById(rootView, id);
      if (groupBanner == null) {
        break missingId;
      }

      id = R.id.group_veil;
      ImageView groupVeil = ViewBindings.findChildViewById(rootView, id);
      if (groupVeil == null) {
        break missingId;
      }

      id = R.id.group_private;
      ImageView groupPrivate = ViewBindings.findChildViewById(rootView, id);
      if (groupPrivate == null) {
        break missingId;
      }

      id = R.id.group_name;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.group_member_count;
      TextView groupMemberCount = ViewBindings.findChildViewById(rootView, id);
      if (groupMemberCount == null) {
        break missingId;
      }

      id = R.id.members_list;
      LinearLayout membersList = ViewBindings.findChildViewById(rootView, id);
      if (membersList == null) {
        break missingId;
      }

      id = R.id.join_button;
      MaterialButton joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      // The layout's root must be a MaterialCardView, or this cast throws ClassCastException.
      return new ListitemGroupBinding((MaterialCardView) rootView, groupBanner, groupVeil,
          groupPrivate, groupName, groupMemberCount, membersList, joinButton);
    }
    // getResourceName returns the full name in package:type/entry form, such as a name ending in
    // id/group_banner.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
