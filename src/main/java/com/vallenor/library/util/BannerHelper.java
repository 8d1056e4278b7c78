/*
 * Puts an image from a URL into the view's banner, sized to the width Config gives for this
 * activity. Glide is tied to the fragment, so the load stops with the fragment's lifecycle.
 */
package com.vallenor.library.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.vallenor.library.Config;
import com.vallenor.library.R;

/**
 * Fills the view's banner image, as wide as the window, or hides it when there is no banner.
 */
public class BannerHelper {
    private final Activity activity;

    public BannerHelper(Activity activity) {
        this.activity = activity;
    }

    public void setBanner(Fragment fragment, View view, @Nullable String url) {
        // No click action and no description, and a blank URL removes the banner from the layout.
        setBanner(fragment, view, url, null, null, true);
    }

    public void setBanner(Fragment fragment, View view, @Nullable String url,
                          @Nullable View.OnClickListener onClickListener,
                          @Nullable CharSequence description, boolean hideWhenEmpty) {
        ImageView banner = view.findViewById(R.id.banner);
        if (StringUtils.isBlank(url)) {
            // GONE frees the banner's space, while INVISIBLE keeps it so the surrounding layout
            // does not shift.
            banner.setVisibility(hideWhenEmpty ? View.GONE : View.INVISIBLE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        // Only the width is changed; the height stays as the layout sets it.
        banner.getLayoutParams().width = Config.getBannerViewWidth(activity);
        // A null description or listener clears whatever a reused view held before.
        banner.setContentDescription(description);
        banner.setOnClickListener(onClickListener);
        Glide.with(fragment).load(url).into(banner);
    }
}
