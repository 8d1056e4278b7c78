/*
 * Wraps the checkout layout's view tree in one object whose public final fields give typed,
 * non-null references to its views: the card pager and tabs, the pay and add-card buttons, the
 * card-entry fields and the bottom-sheet parts. A caller either uses inflate, which builds the
 * tree from R.layout.fragment_paystore_checkout and passes it to bind, or calls bind directly on a
 * tree it already has. bind looks up all 18 child IDs in a fixed order before it calls the private
 * constructor, so an instance exists only when every view was found. Otherwise bind throws, naming
 * the first missing ID. The references are set once and never reassigned.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.vallenor.library.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;

public final class FragmentPaystoreCheckoutBinding implements ViewBinding {
  /**
   * Kept private and typed as the layout's root class so that getRoot can return CoordinatorLayout
   * instead of a plain View; bind casts the root it receives to this type.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Looked up by the ID spelled bottomSheetGrapple, unlike the snake_case IDs of every other view
   * here, so a layout that renames it makes bind throw.
   */
  @NonNull
  public final ImageView bottomSheetGrapple;

  @NonNull
  public final ConstraintLayout bottomSheetPaystoreCheckoutAddCard;

  @NonNull
  public final MaterialButton buttonPaystoreCheckoutAddCard;

  @NonNull
  public final MaterialButton buttonPaystoreCheckoutAddNewCard;

  @NonNull
  public final MaterialButton buttonPaystoreCheckoutPay;

  @NonNull
  public final TextInputEditText checkoutAddCardCcv;

  @NonNull
  public final TextInputEditText checkoutAddCardExpdate;

  @NonNull
  public final LinearLayout checkoutAddCardInputs;

  @NonNull
  public final TextInputEditText checkoutAddCardName;

  @NonNull
  public final TextInputEditText checkoutAddCardNumber;

  @NonNull
  public final TextView checkoutAddCardTitle;

  @NonNull
  public final ViewPager2 paystoreCheckoutCardList;

  @NonNull
  public final TextView paystoreCheckoutDetail;

  @NonNull
  public final ConstraintLayout paystoreCheckoutPay;

  @NonNull
  public final TextView paystoreCheckoutTitle;

  @NonNull
  public final TabLayout paystoreCreditCardsTabLayout;

  @NonNull
  public final ImageView rectangleBackground;

  @NonNull
  public final ImageView rectangleShadow;

  /**
   * Private, so an instance can only come from bind, which passes only views it has already found;
   * the constructor stores each reference without checking it again.
   */
  private FragmentPaystoreCheckoutBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView bottomSheetGrapple,
      @NonNull ConstraintLayout bottomSheetPaystoreCheckoutAddCard,
      @NonNull MaterialButton buttonPaystoreCheckoutAddCard,
      @NonNull MaterialButton buttonPaystoreCheckoutAddNewCard,
      @NonNull MaterialButton buttonPaystoreCheckoutPay, @NonNull TextInputEditText checkoutAddCardCcv,
      @NonNull TextInputEditText checkoutAddCardExpdate, @NonNull LinearLayout checkoutAddCardInputs,
      @NonNull TextInputEditText checkoutAddCardName, @NonNull TextInputEditText checkoutAddCardNumber,
      @NonNull TextView checkoutAddCardTitle, @NonNull ViewPager2 paystoreCheckoutCardList,
      @NonNull TextView paystoreCheckoutDetail, @NonNull ConstraintLayout paystoreCheckoutPay,
      @NonNull TextView paystoreCheckoutTitle, @NonNull TabLayout paystoreCreditCardsTabLayout,
      @NonNull ImageView rectangleBackground, @NonNull ImageView rectangleShadow) {
    this.rootView = rootView;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetPaystoreCheckoutAddCard = bottomSheetPaystoreCheckoutAddCard;
    this.buttonPaystoreCheckoutAddCard = buttonPaystoreCheckoutAddCard;
    this.buttonPaystoreCheckoutAddNewCard = buttonPaystoreCheckoutAddNewCard;
    this.buttonPaystoreCheckoutPay = buttonPaystoreCheckoutPay;
    this.checkoutAddCardCcv = checkoutAddCardCcv;
    this.checkoutAddCardExpdate = checkoutAddCardExpdate;
    this.checkoutAddCardInputs = checkoutAddCardInputs;
    this.checkoutAddCardName = checkoutAddCardName;
    this.checkoutAddCardNumber = checkoutAddCardNumber;
    this.checkoutAddCardTitle = checkoutAddCardTitle;
    this.paystoreCheckoutCardList = paystoreCheckoutCardList;
    this.paystoreCheckoutDetail = paystoreCheckoutDetail;
    this.paystoreCheckoutPay = paystoreCheckoutPay;
    this.paystoreCheckoutTitle = paystoreCheckoutTitle;
    this.paystoreCreditCardsTabLayout = paystoreCreditCardsTabLayout;
    this.rectangleBackground = rectangleBackground;
    this.rectangleShadow = rectangleShadow;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower CoordinatorLayout return type and returns the
   * same view object that was passed to bind.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Gives a detached tree: with no parent, the inflated root gets no layout params from a
   * container and is not added anywhere.
   */
  @NonNull
  public static FragmentPaystoreCheckoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A null parent is allowed only when attachToParent is false; null with true throws
   * NullPointerException at addView.
   */
  @NonNull
  public static FragmentPaystoreCheckoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach always false, so the parent only supplies layout params; attaching is
    // then done by the explicit addView, which keeps the returned root the inflated view rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_paystore_checkout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a view is missing, the exception comes after the root
    // has already been added to parent.
    return bind(root);
  }

  /**
   * Accepts any tree, not only one made by inflate. The root must be a CoordinatorLayout and all
   * 18 IDs must resolve among its descendants to views of the declared classes; a view of the
   * wrong class fails with ClassCastException at its assignment.
   */
  @NonNull
  public static FragmentPaystoreCheckoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    missingId: {
      // Each step stores the ID in id before the lookup, so that a break leaves id set to the view
      // that was not found. Example: if checkout_add_card_ccv and checkout_add_card_number are
      // both absent, the block exits at ccv because it is checked first, and the message names
      // only ccv.
      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_paystore_checkout_add_card;
      ConstraintLayout bottomSheetPaystoreCheckoutAddCard = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPaystoreCheckoutAddCard == null) {
        break missingId;
      }

      id = R.id.button_paystore_checkout_add_card;
      MaterialButton buttonPaystoreCheckoutAddCard = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaystoreCheckoutAddCard == null) {
        break missingId;
      }

      id = R.id.button_paystore_checkout_add_new_card;
      MaterialButton buttonPaystoreCheckoutAddNewCard = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaystoreCheckoutAddNewCard == null) {
        break missingId;
      }

      id = R.id.button_paystore_checkout_pay;
      MaterialButton buttonPaystoreCheckoutPay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaystoreCheckoutPay == null) {
        break missingId;
      }

      id = R.id.checkout_add_card_ccv;
      TextInputEditText checkoutAddCardCcv = ViewBindings.findChildViewById(rootView, id);
      if (checkoutAddCardCcv == null) {
        break missingId;
      }

      id = R.id.checkout_add_card_expdate;
      TextInputEditText checkoutAddCardExpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkoutAddCardExpdate == null) {
        break missingId;
      }

      id = R.id.checkout_add_card_inputs;
      LinearLayout checkoutAddCardInputs = ViewBindings.findChildViewById(rootView, id);
      if (checkoutAddCardInputs == null) {
        break missingId;
      }

      id = R.id.checkout_add_card_name;
      TextInputEditText checkoutAddCardName = ViewBindings.findChildViewById(rootView, id);
      if (checkoutAddCardName == null) {
        break missingId;
      }

      id = R.id.checkout_add_card_number;
      TextInputEditText checkoutAddCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (checkoutAddCardNumber == null) {
        break missingId;
      }

      id = R.id.checkout_add_card_title;
      TextView checkoutAddCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (checkoutAddCardTitle == null) {
        break missingId;
      }

      id = R.id.paystore_checkout_card_list;
      ViewPager2 paystoreCheckoutCardList = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCheckoutCardList == null) {
        break missingId;
      }

      id = R.id.paystore_checkout_detail;
      TextView paystoreCheckoutDetail = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCheckoutDetail == null) {
        break missingId;
      }

      id = R.id.paystore_checkout_pay;
      ConstraintLayout paystoreCheckoutPay = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCheckoutPay == null) {
        break missingId;
      }

      id = R.id.paystore_checkout_title;
      TextView paystoreCheckoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCheckoutTitle == null) {
        break missingId;
      }

      id = R.id.paystore_credit_cards_tab_layout;
      TabLayout paystoreCreditCardsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (paystoreCreditCardsTabLayout == null) {
        break missingId;
      }

      id = R.id.rectangle_background;
      ImageView rectangleBackground = ViewBindings.findChildViewById(rootView, id);
      if (rectangleBackground == null) {
        break missingId;
      }

      id = R.id.rectangle_shadow;
      ImageView rectangleShadow = ViewBindings.findChildViewById(rootView, id);
      if (rectangleShadow == null) {
        break missingId;
      }

      // Reached only when all 18 lookups succeeded; the cast throws ClassCastException if the root
      // given to bind is not a CoordinatorLayout.
      return new FragmentPaystoreCheckoutBinding((CoordinatorLayout) rootView, bottomSheetGrapple,
          bottomSheetPaystoreCheckoutAddCard, buttonPaystoreCheckoutAddCard,
          buttonPaystoreCheckoutAddNewCard, buttonPaystoreCheckoutPay, checkoutAddCardCcv,
          checkoutAddCardExpdate, checkoutAddCardInputs, checkoutAddCardName, checkoutAddCardNumber,
          checkoutAddCardTitle, paystoreCheckoutCardList, paystoreCheckoutDetail,
          paystoreCheckoutPay, paystoreCheckoutTitle, paystoreCreditCardsTabLayout,
          rectangleBackground, rectangleShadow);
    }
    // Converts the saved ID into its full resource name of the form package:id/entry, so a missing
    // pay container produces a message ending in id/paystore_checkout_pay.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
