package com.vallenor.library.area;

import com.vallenor.library.model.Church;
import com.vallenor.library.model.Icon;

import org.json.JSONObject;

/**
 * The church's "about us" page. Its icons also mark the home menu's e-mail, website and
 * directions items.
 */
public class AboutUsArea extends PageViewArea {
    public static final Icon EMAIL_US_AREA_ICON = new Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf0e0);
    public static final Icon VISIT_WEBSITE_AREA_ICON = new Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf0ac);
    public static final Icon DIRECTION_AREA_ICON = new Icon(Icon.TYPE.FONTAWESOME_FONT, 0xf041);

    public AboutUsArea(Church church, JSONObject json) {
        super(church, json);
    }
}
