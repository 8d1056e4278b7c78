/*
 * Resolves the chat room screen into typed references: inflate builds the view tree, and bind
 * looks up thirteen named children in a fixed order. Three of them are included layouts whose
 * found views are handed to their own binding classes, so the emoji popup, mentions popup and wait
 * spinner are exposed as nested bindings rather than plain views. Binding either returns an object
 * with every field set or throws at the first view it cannot find, so callers never see a partly
 * filled object.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.features.common.chats.MentionEditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

/**
 * Binds fragment_base_chat_room: the message list, the input row and the included spinner and popups.
 */
public final class FragmentBaseChatRoomBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton addMediaButton;

  @NonNull
  public final LinearLayout chatContainer;

  /**
   * Nested binding for the emoji popup; its container field is the same view as its root.
   */
  @NonNull
  public final ChatEmojiPopupBinding emojiPopupContainer;

  @NonNull
  public final RecyclerView mediaList;

  /**
   * Nested binding for the mentions popup, giving access to its list and card.
   */
  @NonNull
  public final ChatMentionsPopupBinding mentionsPopupContainer;

  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final TextInputLayout newText;

  @NonNull
  public final TextView noChatMessages;

  @NonNull
  public final MaterialButton sendButton;

  /**
   * Typed as MentionEditText, so the view with id text_input must be that class or a subclass, or
   * the assignment from the lookup throws ClassCastException.
   */
  @NonNull
  public final MentionEditText textInput;

  @NonNull
  public final TextView typing;

  @NonNull
  public final MaterialButton unreadButton;

  /**
   * Nested binding whose root is the spinner itself.
   */
  @NonNull
  public final ChatWaitSpinnerBinding waitSpinnerProgressBar;

  private FragmentBaseChatRoomBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton addMediaButton,
      @NonNull LinearLayout chatContainer,
      @NonNull ChatEmojiPopupBinding emojiPopupContainer,
      @NonNull RecyclerView mediaList,
      @NonNull ChatMentionsPopupBinding mentionsPopupContainer,
      @NonNull RecyclerView messagesList,
      @NonNull TextInputLayout newText,
      @NonNull TextView noChatMessages,
      @NonNull MaterialButton sendButton,
      @NonNull MentionEditText textInput,
      @NonNull TextView typing,
      @NonNull MaterialButton unreadButton,
      @NonNull ChatWaitSpinnerBinding waitSpinnerProgressBar) {
    this.rootView = rootView;
    this.addMediaButton = addMediaButton;
    this.chatContainer = chatContainer;
    this.emojiPopupContainer = emojiPopupContainer;
    this.mediaList = mediaList;
    this.mentionsPopupContainer = mentionsPopupContainer;
    this.messagesList = messagesList;
    this.newText = newText;
    this.noChatMessages = noChatMessages;
    this.sendButton = sendButton;
    this.textInput = textInput;
    this.typing = typing;
    this.unreadButton = unreadButton;
    this.waitSpinnerProgressBar = waitSpinnerProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBaseChatRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBaseChatRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root; the optional addView below does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_base_chat_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBaseChatRoomBinding bind(@NonNull View rootView) {
    int id;
    // Lookups search below rootView, not rootView itself, so an id set on the root view would not
    // be found.
    missingId: {
      id = R.id.add_media_button;
      MaterialButton addMediaButton = ViewBindings.findChildViewById(rootView, id);
      if (addMediaButton == null) {
        break missingId;
      }

      id = R.id.chat_container;
      LinearLayout chatContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatContainer == null) {
        break missingId;
      }

      // The view found under this id becomes the root handed to ChatEmojiPopupBinding.bind, which
      // only casts it.
      id = R.id.emoji_popup_container;
      View emojiPopupContainer = ViewBindings.findChildViewById(rootView, id);
      if (emojiPopupContainer == null) {
        break missingId;
      }
      // The nested popup is bound right after its lookup, so a wrong root type raises
      // ClassCastException before the later views are searched.
      ChatEmojiPopupBinding binding_emojiPopupContainer = ChatEmojiPopupBinding.bind(emojiPopupContainer);

      id = R.id.media_list;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = R.id.mentions_popup_container;
      View mentionsPopupContainer = ViewBindings.findChildViewById(rootView, id);
      if (mentionsPopupContainer == null) {
        break missingId;
      }
      // Unlike the emoji popup, this nested bind searches for children itself; if one is absent,
      // its own NullPointerException names that child, such as id/reactions_card_view, not
      // mentions_popup_container.
      ChatMentionsPopupBinding binding_mentionsPopupContainer = ChatMentionsPopupBinding.bind(mentionsPopupContainer);

      id = R.id.messages_list;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.new_text;
      TextInputLayout newText = ViewBindings.findChildViewById(rootView, id);
      if (newText == null) {
        break missingId;
      }

      id = R.id.no_chat_messages;
      TextView noChatMessages = ViewBindings.findChildViewById(rootView, id);
      if (noChatMessages == null) {
        break missingId;
      }

      id = R.id.send_button;
      MaterialButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.text_input;
      MentionEditText textInput = ViewBindings.findChildViewById(rootView, id);
      if (textInput == null) {
        break missingId;
      }

      id = R.id.typing;
      TextView typing = ViewBindings.findChildViewById(rootView, id);
      if (typing == null) {
        break missingId;
      }

      id = R.id.unread_button;
      MaterialButton unreadButton = ViewBindings.findChildViewById(rootView, id);
      if (unreadButton == null) {
        break missingId;
      }

      // Last lookup; the nested bind then casts the found view to ProgressBar.
      id = R.id.waitSpinnerProgressBar;
      View waitSpinnerProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (waitSpinnerProgressBar == null) {
        break missingId;
      }
      ChatWaitSpinnerBinding binding_waitSpinnerProgressBar = ChatWaitSpinnerBinding.bind(waitSpinnerProgressBar);

      // Arguments go in constructor order, which is alphabetical by field and matches the lookup
      // order above; swapping two arguments of the same type, such as sendButton and unreadButton,
      // would still compile but would mix up the buttons.
      return new FragmentBaseChatRoomBinding((RelativeLayout) rootView, addMediaButton, chatContainer, binding_emojiPopupContainer, mediaList, binding_mentionsPopupContainer, messagesList, newText, noChatMessages, sendButton, textInput, typing, unreadButton, binding_waitSpinnerProgressBar);
    }
    // Reached only through a break, with id holding the view that was not found; for a missing
    // send button the message ends with id/send_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
