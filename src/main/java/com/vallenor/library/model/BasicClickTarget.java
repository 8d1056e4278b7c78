/*
 * A ClickTarget whose title, target type, URL and area id are fixed at construction.
 * buildClickTargetFromURL makes an Area target when UrlAreaParser finds an area id that this
 * church has. Otherwise it makes a WebUrl target titled with a string resource. AreaClickTarget
 * builds an Area target straight from an area.
 */
package com.vallenor.library.model;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;

public class BasicClickTarget implements ClickTarget {
    private final CharSequence title;
    private final GOTOITEMTYPE gotoItemType;
    private final String gotoUrl;
    private final String gotoAreaId;

    public BasicClickTarget(CharSequence title, GOTOITEMTYPE gotoItemType, String gotoUrl, String gotoAreaId) {
        this.title = title;
        this.gotoItemType = gotoItemType;
        this.gotoUrl = gotoUrl;
        this.gotoAreaId = gotoAreaId;
    }

    /**
     * A link that names an area of the church opens that area, any other link opens as a web page.
     */
    public static BasicClickTarget buildClickTargetFromURL(LibAbstractActivity<?> activity, Church church, String url) {
        String areaId = UrlAreaParser.parseAreaId(url);
        // An area id that this church lacks falls through to the web-link target, the same as a
        // URL without an area id.
        AbstractArea area = areaId != null ? church.getAreaById(areaId) : null;
        if (area != null) {
            // Area targets have a null URL and WebUrl targets a null area id, so only one of the
            // two is ever set by this factory.
            return new BasicClickTarget(area.getTitle(), GOTOITEMTYPE.Area, null, area.getId());
        }
        return new BasicClickTarget(activity.getString(R.string.click_target_open_link), GOTOITEMTYPE.WebUrl, url, null);
    }

    public CharSequence getTitle() {
        return title;
    }

    @Override
    public GOTOITEMTYPE getGotoItemType() {
        return gotoItemType;
    }

    @Override
    public boolean isUseExternalBrowser() {
        // Neither this class nor AreaClickTarget asks for the external browser.
        return false;
    }

    @Override
    public String getGotoUrl() {
        return gotoUrl;
    }

    @Override
    public String getGotoAreaId() {
        return gotoAreaId;
    }

    public static class AreaClickTarget extends BasicClickTarget {
        public AreaClickTarget(ChurchActivity activity, AbstractArea area) {
            // Gives the same result as the Area branch of buildClickTargetFromURL, built from an
            // area already in hand.
            super(area.getTitle(), GOTOITEMTYPE.Area, null, area.getId());
        }
    }
}
