/*
 * Binds R.layout.fragment_livestreamchat_room, whose RelativeLayout root holds an included chat
 * list and a fragment container. bind finds the included list's root view and wraps it in its own
 * FragmentBaseChatRoomBinding, so callers reach the list's views through that nested binding. It
 * then requires the no_loged_in container and throws with the resource name of the first id not
 * found.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentLivestreamchatRoomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding, not a view: it wraps the subtree found under chat_messages_list.
   */
  @NonNull
  public final FragmentBaseChatRoomBinding chatMessagesList;

  @NonNull
  public final FragmentContainerView noLogedIn;

  private FragmentLivestreamchatRoomBinding(@NonNull RelativeLayout rootView,
      @NonNull FragmentBaseChatRoomBinding chatMessagesList,
      @NonNull FragmentContainerView noLogedIn) {
    this.rootView = rootView;
    this.chatMessagesList = chatMessagesList;
    this.noLogedIn = noLogedIn;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLivestreamchatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLivestreamchatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_livestreamchat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLivestreamchatRoomBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.chat_messages_list;
      View chatMessagesList = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesList == null) {
        break missingId;
      }
      // The nested binding is built before no_loged_in is looked up, so it is created even when
      // that later lookup fails and bind throws.
      FragmentBaseChatRoomBinding binding_chatMessagesList = FragmentBaseChatRoomBinding.bind(chatMessagesList);

      id = R.id.no_loged_in;
      FragmentContainerView noLogedIn = ViewBindings.findChildViewById(rootView, id);
      if (noLogedIn == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; otherwise ClassCastException is thrown
      // instead of the missing-view exception.
      return new FragmentLivestreamchatRoomBinding((RelativeLayout) rootView, binding_chatMessagesList,
          noLogedIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
