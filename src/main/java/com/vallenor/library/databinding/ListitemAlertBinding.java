/*
 * Binds one alert row, rooted in a LinearLayout, to its unread marker, title and archive button.
 * inflate builds the row and bind resolves the three ids in order, throwing on the first one that
 * is absent.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Typed references for listitem_alert.
 */
public final class ListitemAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as plain View, so any view class can serve as the unread marker in the layout.
   */
  @NonNull
  public final View unreadMark;

  @NonNull
  public final TextView itemTitle;

  @NonNull
  public final Button archiveButton;

  private ListitemAlertBinding(@NonNull LinearLayout rootView, @NonNull View unreadMark, @NonNull TextView itemTitle, @NonNull Button archiveButton) {
    this.rootView = rootView;
    this.unreadMark = unreadMark;
    this.itemTitle = itemTitle;
    this.archiveButton = archiveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params; attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.listitem_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemAlertBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves id on the failed lookup; for example, it stays at R.id.archiveButton when
    // only the button is missing.
    missingId: {
      id = R.id.unreadMark;
      View unreadMark = ViewBindings.findChildViewById(rootView, id);
      if (unreadMark == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      id = R.id.archiveButton;
      Button archiveButton = ViewBindings.findChildViewById(rootView, id);
      if (archiveButton == null) {
        break missingId;
      }

      // Requires a LinearLayout root; any other type throws ClassCastException.
      return new ListitemAlertBinding((LinearLayout) rootView, unreadMark, itemTitle, archiveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
