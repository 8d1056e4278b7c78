/*
 * Binds the listitem_paystore_categories layout: a RelativeLayout root holding a CircleImageView
 * named image, a TextView name and a second CircleImageView named selected. inflate creates the
 * tree and passes it to bind. bind resolves the three children by id in that order and throws a
 * NullPointerException naming the first missing one. bind can also be called directly on an
 * existing tree.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ListitemPaystoreCategoriesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CircleImageView image;

  @NonNull
  public final TextView name;

  @NonNull
  public final CircleImageView selected;

  private ListitemPaystoreCategoriesBinding(@NonNull RelativeLayout rootView,
      @NonNull CircleImageView image, @NonNull TextView name, @NonNull CircleImageView selected) {
    this.rootView = rootView;
    this.image = image;
    this.name = name;
    this.selected = selected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListitemPaystoreCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListitemPaystoreCategoriesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, only when attachToParent is true, so a null parent works
    // only with false.
    View root = inflater.inflate(R.layout.listitem_paystore_categories, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListitemPaystoreCategoriesBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id of the first view not found.
    int id;
    missingId: {
      // image, name and selected are checked in that order, so a tree missing both name and
      // selected reports name.
      id = R.id.image;
      CircleImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selected;
      CircleImageView selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      // The cast needs a RelativeLayout root, or it throws a ClassCastException.
      return new ListitemPaystoreCategoriesBinding((RelativeLayout) rootView, image, name,
          selected);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
