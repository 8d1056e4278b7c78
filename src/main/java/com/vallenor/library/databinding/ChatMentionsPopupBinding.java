/*
 * Takes an already-inflated popup view, finds its list and card children by id and keeps them as
 * final typed fields. bind stops at the first child it cannot find and reports that child's
 * resource name in an exception.
 */
package com.vallenor.library.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.card.MaterialCardView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds chat_mentions_popup: the card holding the list of members to mention.
 */
public final class ChatMentionsPopupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView mentionsRecyclerView;

  @NonNull
  public final MaterialCardView reactionsCardView;

  private ChatMentionsPopupBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView mentionsRecyclerView,
      @NonNull MaterialCardView reactionsCardView) {
    this.rootView = rootView;
    this.mentionsRecyclerView = mentionsRecyclerView;
    this.reactionsCardView = reactionsCardView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatMentionsPopupBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so after a break id still names the view that was
    // not found, and the code after the block can report it.
    missingId: {
      id = R.id.mentions_recycler_view;
      RecyclerView mentionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mentionsRecyclerView == null) {
        break missingId;
      }

      id = R.id.reactions_card_view;
      MaterialCardView reactionsCardView = ViewBindings.findChildViewById(rootView, id);
      if (reactionsCardView == null) {
        break missingId;
      }

      return new ChatMentionsPopupBinding((FrameLayout) rootView, mentionsRecyclerView, reactionsCardView);
    }
    // getResourceName turns the id into package:type/name form; for example, a missing list gives
    // a message ending in id/mentions_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
