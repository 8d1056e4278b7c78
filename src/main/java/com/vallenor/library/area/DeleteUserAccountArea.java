/*
 * Area whose screen is the account deletion fragment; the extras go straight to it, and it reads
 * nothing from the JSON beyond the common area fields.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.features.deleteuseraccount.DeleteUserAccountFragment;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

public class DeleteUserAccountArea extends AbstractArea implements AbstractArea.FragmentProviderArea {

    public DeleteUserAccountArea(Church church, JSONObject json) {
        super(church, json);
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return DeleteUserAccountFragment.Companion.newInstance(extras);
    }
}
