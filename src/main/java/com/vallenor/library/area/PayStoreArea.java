/*
 * Area whose screen is PayStoreFragment, created with the given extras.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.features.paystore.PayStoreFragment;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

/**
 * The church's store: products, the cart, checkout and the user's orders.
 */
public class PayStoreArea extends AbstractArea implements AbstractArea.FragmentProviderArea {

    /**
     * The type string AreaFactory matches to build this area.
     */
    public static final String AREA_TYPE = "paystore";

    public PayStoreArea(Church church, JSONObject json) {
        super(church, json);
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return PayStoreFragment.Companion.newInstance(extras);
    }
}
