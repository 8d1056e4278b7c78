/*
 * Implements the credit card item binding. The constructor maps the inflated tree into a six-slot
 * array, passes the slots to the parent constructor and marks everything dirty. There are no
 * variables or observable fields, so setVariable stores nothing and onFieldChange reports no
 * change. executeBindings just clears the dirty flags that invalidateAll set.
 */
package com.vallenor.library.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.vallenor.library.R;

public class GivingCreditCardBindingImpl extends GivingCreditCardBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot numbers index the array filled by mapBindings; slot 0 holds the root, so the five ids
    // take slots 1 to 5, and bindings[5], cc_exp_date, becomes ccExpDate in the constructor.
    sViewsWithIds.put(R.id.card_background, 1);
    sViewsWithIds.put(R.id.cc_company, 2);
    sViewsWithIds.put(R.id.cc_holder, 3);
    sViewsWithIds.put(R.id.cc_number, 4);
    sViewsWithIds.put(R.id.cc_exp_date, 5);
  }

  /**
   * Starts with all bits set, so hasPendingBindings is true before the first executeBindings.
   */
  private long mDirtyFlags = -1L;

  public GivingCreditCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 is the slot count: the root plus the five ids in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private GivingCreditCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
      // The local field count is 0, matching onFieldChange, which never reports a change.
      super(bindingComponent, root, 0
      , (RelativeLayout) bindings[1]
      , (ConstraintLayout) bindings[0]
      , (ImageView) bindings[2]
      , (TextView) bindings[5]
      , (TextView) bindings[3]
      , (TextView) bindings[4]
      );
    // cardContent is the root from slot 0; its tag is cleared after mapBindings has read it, and
    // setRootTag then stores this binding on the root.
    this.cardContent.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
