package com.vallenor.library.area;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.CustomTabs;
import com.vallenor.library.features.WebBrowserFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.ClickTarget;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * A web address, opened in the in-app browser or, when the area says so, in the external one.
 */
public class LinkArea extends AbstractArea implements AbstractArea.OptionalFragmentProviderArea, ClickTarget {
    /** Sites that refuse mobile browsers embedded in apps. */
    private static final List<String> DESKTOP_HOSTS = Arrays.asList("docs.google.com", "drive.google.com");
    /** Sites that have their own apps. */
    private static final List<String> EXTERNAL_HOSTS = Arrays.asList("youtube.com", "youtu.be", "play.google.com", "apps.apple.com");

    private final String url;

    public LinkArea(Church church, JSONObject json) {
        super(church, json);
        url = fixURls(json.optString("url"));
    }

    public static boolean useFakeDesktopUserAgent(String url) {
        return matchesHost(Uri.parse(url).getHost(), DESKTOP_HOSTS);
    }

    /**
     * Adds http:// to an address without a scheme.
     */
    public static String fixURls(String url) {
        String fixed = url.trim();
        return fixed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? fixed : "http://" + fixed;
    }

    /**
     * The external browser takes links of an area that asks for it, links that are not web pages,
     * and links to sites that have their own apps.
     */
    public static boolean checkUseExternalBrowser(String url, @Nullable AbstractArea area, Church church) {
        if (area != null && area.isUseExternalBrowser()) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return true;
        }
        return matchesHost(uri.getHost(), EXTERNAL_HOSTS);
    }

    private static boolean matchesHost(@Nullable String host, List<String> hosts) {
        if (host == null) {
            return false;
        }
        for (String candidate : hosts) {
            if (host.equals(candidate) || host.endsWith("." + candidate)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasFragment() {
        return !isUseExternalBrowser();
    }

    @NonNull
    @Override
    public Fragment createFragment(@Nullable Bundle extras) {
        return WebBrowserFragment.newInstance(url, getId());
    }

    @Override
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
        if (isUseExternalBrowser()) {
            new CustomTabs().openUrl(activity, url);
        }
    }

    @Override
    public GOTOITEMTYPE getGotoItemType() {
        return GOTOITEMTYPE.WebUrl;
    }

    @Override
    public String getGotoUrl() {
        return url;
    }

    @Override
    public String getGotoAreaId() {
        return getId();
    }
}
