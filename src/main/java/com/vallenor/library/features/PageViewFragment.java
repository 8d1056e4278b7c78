/*
 * Shows a page-view area's link URL in the inherited web view, puts a banner over it, and sends
 * in-page links that name an area to the app's own area navigation. The base fragment builds and
 * loads the web view. This subclass supplies the layout and URL through getLayoutId and getUrl. It
 * installs the banner once the base view exists, logs the area on every start, and checks link
 * loads itself before falling back to the base rules.
 */
package com.vallenor.library.features;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.analytics.Stats;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.PageViewArea;
import com.vallenor.library.model.BasicClickTarget;
import com.vallenor.library.model.UrlAreaParser;
import com.vallenor.library.util.BannerHelper;

public class PageViewFragment extends WebBrowserFragment<PageViewArea> {

    //-------------------------------------------------------------------------
    // Constants
    //-------------------------------------------------------------------------

    private static final String TAG = PageViewFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    //-------------------------------------------------------------------------
    // Members
    //-------------------------------------------------------------------------

    protected BannerHelper bannerHelper;

    //-------------------------------------------------------------------------
    // Getters
    //-------------------------------------------------------------------------

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pageview;
    }

    @Override
    protected String getUrl() {
        PageViewArea area = getArea();
        // With no area bound the URL is null, which the base fragment's blank-URL check treats as
        // nothing to load.
        return area != null ? area.getLinkUrl() : null;
    }

    //-------------------------------------------------------------------------
    // Lifecycle
    //-------------------------------------------------------------------------

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // The base call has to run first: it inflates the layout from getLayoutId and attaches the
        // web view, and the banner helper needs that view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        PageViewArea area = getArea();

        // banner
        bannerHelper = new BannerHelper(owner);
        // A null area gives a null banner URL, which is passed to the helper unchanged.
        String bannerUrl = area != null ? area.getBannerURL() : null;
        bannerHelper.setBanner(this, view, bannerUrl);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged on each start, so coming back to the fragment counts again.
        Stats.logArea(owner.getChurch(), getArea());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL that names an area always returns true, so the web view never loads it, even when
        // the church has no area with that id. Only a resolved area is opened through the owner's
        // click handling.
        String areaId = UrlAreaParser.parseAreaId(url);
        if (areaId != null) {
            AbstractArea linkedArea = getChurch().getAreaById(areaId);
            if (linkedArea != null) {
                BasicClickTarget.AreaClickTarget clickTarget =
                        new BasicClickTarget.AreaClickTarget((ChurchActivity) owner, linkedArea);

                owner.handleClick(clickTarget);
            }
            return true;
        } else {
            // Other URLs go through the base rules for intent links, external browsing and
            // redirect counting.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
