/*
 * Binds one download row view: inflate builds it from the layout, and bind resolves the checkbox,
 * title, progress bar and status glyph under it, failing on the first one absent. Only the
 * three-argument inflate exists, so every caller states a parent, possibly null, and whether to
 * attach.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Typed references for download_item.
 */
public final class DownloadItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView title;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView statusGlyph;

  private DownloadItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkbox, @NonNull TextView title, @NonNull ProgressBar progressBar, @NonNull TextView statusGlyph) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.title = title;
    this.progressBar = progressBar;
    this.statusGlyph = statusGlyph;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout parameters; attachment, if requested, happens next through
    // addView, so the returned root is the row itself.
    View root = inflater.inflate(R.layout.download_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadItemBinding bind(@NonNull View rootView) {
    // Lookups run in field order; if the checkbox exists but the title does not, id still holds
    // R.id.title at the break and the message reports the title id.
    int id;
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.statusGlyph;
      TextView statusGlyph = ViewBindings.findChildViewById(rootView, id);
      if (statusGlyph == null) {
        break missingId;
      }

      // The cast assumes the row's root is a LinearLayout; any other type throws
      // ClassCastException.
      return new DownloadItemBinding((LinearLayout) rootView, checkbox, title, progressBar, statusGlyph);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown only after every earlier lookup succeeded, so it names exactly one
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
