/*
 * Area that shows GroupsListFragment for the church's groups.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.features.peoplegroups.GroupsListFragment;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

/**
 * The church's people groups, which the user can browse and join.
 */
public class GroupsArea extends AbstractArea implements AbstractArea.FragmentProviderArea {

    public GroupsArea(Church church, JSONObject json) {
        super(church, json);
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        GroupsListFragment fragment = new GroupsListFragment();
        // The extras become the fragment's arguments directly and may be null.
        fragment.setArguments(extras);
        return fragment;
    }
}
