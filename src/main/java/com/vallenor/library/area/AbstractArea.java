/*
 * Holds the settings every app area reads from its JSON description, and the hooks through which
 * the app shows it. The constructor copies each field once from the JSON, so an area's values are
 * fixed after creation. Subclasses add their own fields, then either implement
 * FragmentProviderArea to supply a screen or override activate to act when the user picks the
 * area.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;

import org.json.JSONObject;

public abstract class AbstractArea {

    /**
     * Areas that supply a fragment for their screen; the extras are handed on to it and may be
     * null.
     */
    public interface FragmentProviderArea {
        @NonNull
        Fragment createFragment(@Nullable Bundle extras);
    }

    /**
     * hasFragment lets an area report at run time that it has no fragment, as LinkArea does when
     * it opens in the external browser.
     */
    public interface OptionalFragmentProviderArea extends FragmentProviderArea {
        boolean hasFragment();
    }

    protected final Church church;
    private final String id;
    private final String type;
    private final String title;
    private final String shortTitle;
    private final String longTitle;
    private final Icon icon;
    private final boolean firstLevelMenu;
    private final boolean homeArea;
    private final boolean useExternalBrowser;

    public AbstractArea(Church church, JSONObject json) {
        this.church = church;
        // A missing key gives an empty string rather than null for id, type and title.
        id = json.optString("id");
        type = json.optString("type");
        title = json.optString("title");
        // Both title variants fall back to title, so {"title":"News"} gives News for all three.
        shortTitle = json.optString("shortTitle", title);
        longTitle = json.optString("longTitle", title);
        // An area without a usable icon shows the placeholder.
        Icon decoded = Icon.decode(json.optString("icon"));
        icon = decoded != null ? decoded : new Icon(Icon.TYPE.IMAGE, R.drawable.ic_more_placeholder);
        // An area is in the first-level menu unless the JSON sets this to false; homeArea and
        // useExternalBrowser default to false.
        firstLevelMenu = json.optBoolean("firstLevelMenu", true);
        homeArea = json.optBoolean("homeArea");
        useExternalBrowser = json.optBoolean("useExternalBrowser");
    }

    public Church getChurch() {
        return church;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isFirstLevelMenu() {
        return firstLevelMenu;
    }

    public boolean isHomeArea() {
        return homeArea;
    }

    public boolean isUseExternalBrowser() {
        return useExternalBrowser;
    }

    /**
     * Does nothing by default; subclasses override it to navigate or open a URL when the area is
     * chosen.
     */
    public void activate(ChurchActivity activity, @Nullable Bundle extras) {
    }
}
