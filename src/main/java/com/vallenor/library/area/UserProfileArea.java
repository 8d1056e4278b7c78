/*
 * Area that opens the user bottom sheet when chosen. It shows the profile screen or the login
 * screen, depending on whether THubManager reports an identified user.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.features.thub.THubManager;
import com.vallenor.library.features.thub.UserPasswordFragment;
import com.vallenor.library.features.thub.UserProfileFragment;
import com.vallenor.library.model.Church;

import org.json.JSONObject;

/**
 * The user's account: opens the user sheet with the profile, or with the login screen when
 * nobody is signed in.
 */
public class UserProfileArea extends AbstractArea {

    public UserProfileArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Override
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
        // The check is made each time the area is chosen, so signing in or out changes what opens
        // next.
        if (THubManager.INSTANCE.isIdentified()) {
            activity.openUserBottomSheet(UserProfileFragment.newInstance(extras),
                    ChurchActivity.BOTTOM_SHEET_TYPE.USER_PROFILE, false, true);
        } else {
            activity.openUserBottomSheet(UserPasswordFragment.Companion.newInstance(extras),
                    ChurchActivity.BOTTOM_SHEET_TYPE.LOGIN, false, true);
        }
    }
}
