/*
 * Wraps an already-inflated view as the typed handle for the emoji popup overlay; the root itself
 * serves as the container, so bind looks up no children.
 */
package com.vallenor.library.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binds chat_emoji_popup: the overlay that holds the reactions bar.
 */
public final class ChatEmojiPopupBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout emojiPopupContainer;

  private ChatEmojiPopupBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout emojiPopupContainer) {
    this.rootView = rootView;
    this.emojiPopupContainer = emojiPopupContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatEmojiPopupBinding bind(@NonNull View rootView) {
    // Both fields receive the same view, and a root that is not a RelativeLayout fails here with
    // ClassCastException.
    return new ChatEmojiPopupBinding((RelativeLayout) rootView, (RelativeLayout) rootView);
  }
}
