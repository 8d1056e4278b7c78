/*
 * Holds typed references into the fragment_thub_facebook layout: a progress spinner, a WebView and
 * the FrameLayout around it, plus the root FrameLayout. inflate builds the view tree and passes
 * its root to bind. bind resolves each id once and hands the views to the private constructor, so
 * a layout lacking any of the three ids fails inside bind rather than at first use.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentThubFacebookBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar waitSpinner;

  @NonNull
  public final WebView webview;

  @NonNull
  public final FrameLayout webviewFrame;

  private FragmentThubFacebookBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar waitSpinner,
      @NonNull WebView webview,
      @NonNull FrameLayout webviewFrame) {
    this.rootView = rootView;
    this.waitSpinner = waitSpinner;
    this.webview = webview;
    this.webviewFrame = webviewFrame;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentThubFacebookBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentThubFacebookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only supplies layout params; attaching happens in
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_thub_facebook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentThubFacebookBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still set to the view that
    // failed; for example, a layout with no web view leaves id = R.id.webview for the message
    // below.
    missingId: {
      id = R.id.waitSpinner;
      ProgressBar waitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinner == null) {
        break missingId;
      }

      id = R.id.webview;
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      id = R.id.webview_frame;
      FrameLayout webviewFrame = ViewBindings.findChildViewById(rootView, id);
      if (webviewFrame == null) {
        break missingId;
      }

      // The layout root must be a FrameLayout or this cast throws ClassCastException.
      return new FragmentThubFacebookBinding((FrameLayout) rootView, waitSpinner, webview, webviewFrame);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
