/*
 * Holds the spinner view, which is the layout's own root, so binding is only a cast with no
 * lookups.
 */
package com.vallenor.library.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds chat_wait_spinner, whose root is the spinner.
 */
public final class ChatWaitSpinnerBinding implements ViewBinding {
  @NonNull
  private final ProgressBar rootView;

  private ChatWaitSpinnerBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatWaitSpinnerBinding bind(@NonNull View rootView) {
    // A root of any other type throws ClassCastException here.
    return new ChatWaitSpinnerBinding((ProgressBar) rootView);
  }
}
