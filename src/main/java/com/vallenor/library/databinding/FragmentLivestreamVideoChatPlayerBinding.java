/*
 * Binds the livestream_video_chat_player layout to ten typed fields: the video panel; a countdown
 * block with its text, logo and message container; a church name and message text; two message
 * panels; and a tab layout with a ViewPager2. inflate builds the tree, and bind looks up the ten
 * views in field name order. It stops at the first one missing with a NullPointerException that
 * names it, so a returned binding holds all of them.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_livestream_video_chat_player: the video or countdown panel, the message and the chat and notes tabs.
 */
public final class FragmentLivestreamVideoChatPlayerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView churchName;

  @NonNull
  public final TextView message;

  @NonNull
  public final LinearLayout messagesPanel;

  /**
   * The pager and tab layout are found independently; bind does not connect them to each other.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView videoCountDown;

  /**
   * Found directly by id anywhere under the root, however deeply it is nested.
   */
  @NonNull
  public final ImageView videoCountDownChurchLogo;

  @NonNull
  public final LinearLayout videoCountDownMessage;

  @NonNull
  public final LinearLayout videoMessagesPanel;

  /**
   * The video panel is exposed as a FrameLayout container; bind puts nothing into it.
   */
  @NonNull
  public final FrameLayout videoPanel;

  private FragmentLivestreamVideoChatPlayerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView churchName,
      @NonNull TextView message,
      @NonNull LinearLayout messagesPanel,
      @NonNull ViewPager2 pager,
      @NonNull TabLayout tabLayout,
      @NonNull TextView videoCountDown,
      @NonNull ImageView videoCountDownChurchLogo,
      @NonNull LinearLayout videoCountDownMessage,
      @NonNull LinearLayout videoMessagesPanel,
      @NonNull FrameLayout videoPanel) {
    this.rootView = rootView;
    this.churchName = churchName;
    this.message = message;
    this.messagesPanel = messagesPanel;
    this.pager = pager;
    this.tabLayout = tabLayout;
    this.videoCountDown = videoCountDown;
    this.videoCountDownChurchLogo = videoCountDownChurchLogo;
    this.videoCountDownMessage = videoCountDownMessage;
    this.videoMessagesPanel = videoMessagesPanel;
    this.videoPanel = videoPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLivestreamVideoChatPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless form; the root's layout attributes have no parent to apply them, and the caller
    // attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLivestreamVideoChatPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached returns the LinearLayout root itself; addView below attaches it when
    // asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_livestream_video_chat_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLivestreamVideoChatPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.church_name;
      TextView churchName = ViewBindings.findChildViewById(rootView, id);
      if (churchName == null) {
        break missingId;
      }

      // message and messages_panel are distinct ids; a missing panel with the text present reports
      // id/messages_panel.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.messages_panel;
      LinearLayout messagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (messagesPanel == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The three countdown views are checked one after another, so a missing one stops binding
      // before video_messages_panel and videoPanel are searched.
      id = R.id.video_count_down;
      TextView videoCountDown = ViewBindings.findChildViewById(rootView, id);
      if (videoCountDown == null) {
        break missingId;
      }

      id = R.id.video_count_down_church_logo;
      ImageView videoCountDownChurchLogo = ViewBindings.findChildViewById(rootView, id);
      if (videoCountDownChurchLogo == null) {
        break missingId;
      }

      id = R.id.video_count_down_message;
      LinearLayout videoCountDownMessage = ViewBindings.findChildViewById(rootView, id);
      if (videoCountDownMessage == null) {
        break missingId;
      }

      id = R.id.video_messages_panel;
      LinearLayout videoMessagesPanel = ViewBindings.findChildViewById(rootView, id);
      if (videoMessagesPanel == null) {
        break missingId;
      }

      // Final lookup; failing here gives a message ending in id/videoPanel.
      id = R.id.videoPanel;
      FrameLayout videoPanel = ViewBindings.findChildViewById(rootView, id);
      if (videoPanel == null) {
        break missingId;
      }

      // The ten views and the root go to the constructor in field order; the cast requires a
      // LinearLayout root.
      return new FragmentLivestreamVideoChatPlayerBinding((LinearLayout) rootView, churchName, message, messagesPanel, pager, tabLayout, videoCountDown, videoCountDownChurchLogo, videoCountDownMessage, videoMessagesPanel, videoPanel);
    }
    // Only reached through a break, so id always holds the one lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
