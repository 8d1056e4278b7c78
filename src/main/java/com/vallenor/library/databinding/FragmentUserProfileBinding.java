/*
 * Binds the fragment_user_profile layout, rooted in a LinearLayout, to a toolbar, three TextView
 * entries and a quick-give LinearLayout with its text parts. inflate builds the tree and calls
 * bind, which resolves eleven ids in order and passes them with the cast root to the private
 * constructor. The first absent id ends the lookup and raises an exception naming it.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.vallenor.library.R;

public final class FragmentUserProfileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * These "button" fields are bound as TextView, so only TextView methods are available without a
   * cast, and clicks go through the general View listener API.
   */
  @NonNull
  public final TextView givingHistoryButton;

  @NonNull
  public final TextView helpSupportButton;

  @NonNull
  public final TextView myDetailsButton;

  /**
   * The quick-give entry is a LinearLayout container; its text children are bound as separate
   * fields below rather than reached through it.
   */
  @NonNull
  public final LinearLayout quickGiveButton;

  @NonNull
  public final TextView quickGiveButtonAmount;

  /**
   * The plain and centered variants of amount and title are each required by bind, so removing
   * either one from the layout makes bind throw.
   */
  @NonNull
  public final TextView quickGiveButtonAmountCentered;

  @NonNull
  public final TextView quickGiveButtonFund;

  @NonNull
  public final TextView quickGiveButtonTitle;

  @NonNull
  public final TextView quickGiveButtonTitleCentered;

  @NonNull
  public final TextView quickGiveButtonVisa;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; bind is the only caller and supplies the views in this parameter order.
   */
  private FragmentUserProfileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView givingHistoryButton,
      @NonNull TextView helpSupportButton,
      @NonNull TextView myDetailsButton,
      @NonNull LinearLayout quickGiveButton,
      @NonNull TextView quickGiveButtonAmount,
      @NonNull TextView quickGiveButtonAmountCentered,
      @NonNull TextView quickGiveButtonFund,
      @NonNull TextView quickGiveButtonTitle,
      @NonNull TextView quickGiveButtonTitleCentered,
      @NonNull TextView quickGiveButtonVisa,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.givingHistoryButton = givingHistoryButton;
    this.helpSupportButton = helpSupportButton;
    this.myDetailsButton = myDetailsButton;
    this.quickGiveButton = quickGiveButton;
    this.quickGiveButtonAmount = quickGiveButtonAmount;
    this.quickGiveButtonAmountCentered = quickGiveButtonAmountCentered;
    this.quickGiveButtonFund = quickGiveButtonFund;
    this.quickGiveButtonTitle = quickGiveButtonTitle;
    this.quickGiveButtonTitleCentered = quickGiveButtonTitleCentered;
    this.quickGiveButtonVisa = quickGiveButtonVisa;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflate: no container layout params, and the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets the parent supply layout params only; addView below does the
    // attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserProfileBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id left on that view; for example, a layout without
    // quick_give_button_fund leaves id = R.id.quick_give_button_fund, and the message names it.
    missingId: {
      id = R.id.giving_history_button;
      TextView givingHistoryButton = ViewBindings.findChildViewById(rootView, id);
      if (givingHistoryButton == null) {
        break missingId;
      }

      id = R.id.help_support_button;
      TextView helpSupportButton = ViewBindings.findChildViewById(rootView, id);
      if (helpSupportButton == null) {
        break missingId;
      }

      id = R.id.my_details_button;
      TextView myDetailsButton = ViewBindings.findChildViewById(rootView, id);
      if (myDetailsButton == null) {
        break missingId;
      }

      id = R.id.quick_give_button;
      LinearLayout quickGiveButton = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButton == null) {
        break missingId;
      }

      id = R.id.quick_give_button_amount;
      TextView quickGiveButtonAmount = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonAmount == null) {
        break missingId;
      }

      id = R.id.quick_give_button_amount_centered;
      TextView quickGiveButtonAmountCentered = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonAmountCentered == null) {
        break missingId;
      }

      id = R.id.quick_give_button_fund;
      TextView quickGiveButtonFund = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonFund == null) {
        break missingId;
      }

      id = R.id.quick_give_button_title;
      TextView quickGiveButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonTitle == null) {
        break missingId;
      }

      id = R.id.quick_give_button_title_centered;
      TextView quickGiveButtonTitleCentered = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonTitleCentered == null) {
        break missingId;
      }

      id = R.id.quick_give_button_visa;
      TextView quickGiveButtonVisa = ViewBindings.findChildViewById(rootView, id);
      if (quickGiveButtonVisa == null) {
        break missingId;
      }

      // The cast to the appcompat Toolbar happens at this assignment, so a different Toolbar class
      // in the layout throws ClassCastException.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentUserProfileBinding((LinearLayout) rootView, givingHistoryButton, helpSupportButton, myDetailsButton, quickGiveButton, quickGiveButtonAmount, quickGiveButtonAmountCentered, quickGiveButtonFund, quickGiveButtonTitle, quickGiveButtonTitleCentered, quickGiveButtonVisa, toolbar);
    }
    // Runs only after a break; getResourceName converts the failing id to its package:type/entry
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
