/*
 * Declares the data binding type for the listitem_giving_credit_card layout, exposing its card
 * background, card content and four card detail views as final fields. Its static inflate and bind
 * methods all route to ViewDataBinding with that layout id and cast the result to this type. They
 * use either the default binding component from DataBindingUtil or one the caller passes. Tracking
 * and applying changes is left to a subclass; this class only stores the view references handed to
 * its constructor.
 */
package com.vallenor.library.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vallenor.library.R;

public abstract class GivingCreditCardBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout cardBackground;

  @NonNull
  public final ConstraintLayout cardContent;

  @NonNull
  public final ImageView ccCompany;

  @NonNull
  public final TextView ccExpDate;

  @NonNull
  public final TextView ccHolder;

  @NonNull
  public final TextView ccNumber;

  protected GivingCreditCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout cardBackground, ConstraintLayout cardContent, ImageView ccCompany,
      TextView ccExpDate, TextView ccHolder, TextView ccNumber) {
    // The local field count tells ViewDataBinding how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    this.cardBackground = cardBackground;
    this.cardContent = cardContent;
    this.ccCompany = ccCompany;
    this.ccExpDate = ccExpDate;
    this.ccHolder = ccHolder;
    this.ccNumber = ccNumber;
  }

  @NonNull
  public static GivingCreditCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static GivingCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static GivingCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast only holds if the binding created for this layout extends GivingCreditCardBinding;
    // otherwise it throws a ClassCastException.
    return (GivingCreditCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.listitem_giving_credit_card, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static GivingCreditCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching, so the root stays detached.
    return (GivingCreditCardBinding) ViewDataBinding.inflateInternal(inflater, R.layout.listitem_giving_credit_card, null, false, component);
  }

  public static GivingCreditCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static GivingCreditCardBinding bind(@NonNull View view, @Nullable Object component) {
    // bind reuses an existing view tree instead of inflating, treating the view as the root of
    // listitem_giving_credit_card.
    return (GivingCreditCardBinding) ViewDataBinding.bind(component, view, R.layout.listitem_giving_credit_card);
  }
}
