/*
 * Maps the type string in an area's JSON to the matching area class, so areas can be built from
 * server data. Each case passes the church and the JSON unchanged to the constructor.
 */
package com.vallenor.library.area;

import com.vallenor.library.model.Church;

import org.json.JSONObject;

public final class AreaFactory {

    private AreaFactory() {
    }

    /**
     * Returns null for a type this app does not know.
     */
    public static AbstractArea create(Church church, JSONObject json) {
        // A missing type reads as an empty string, which matches no case, so the caller gets null
        // just as for any unknown type.
        switch (json.optString("type")) {
            case "settings":
                return new SettingsArea(church, json);
            case "home":
                return new HomeArea(church, json);
            case "aboutus":
                return new AboutUsArea(church, json);
            // services builds ServicesArea, a PageViewArea subclass, so both services and pageview
            // show a page view.
            case "services":
                return new ServicesArea(church, json);
            case "pageview":
                return new PageViewArea(church, json);
            case "link":
                return new LinkArea(church, json);
            case "blogs":
                return new BlogsArea(church, json);
            case "events":
                return new EventsArea(church, json);
            case "photoalbum":
                return new PhotoAlbumArea(church, json);
            case "downloads":
                return new DownloadsArea(church, json);
            case "groups":
                return new GroupsArea(church, json);
            // The only case taken from a constant, PayStoreArea.AREA_TYPE, rather than written
            // inline.
            case PayStoreArea.AREA_TYPE:
                return new PayStoreArea(church, json);
            case "userprofile":
                return new UserProfileArea(church, json);
            case "my-details":
                return new UserDetailsArea(church, json);
            case "giving":
                return new GivingArea(church, json);
            case "giving-history":
                return new GivingHistoryArea(church, json);
            case "livestream":
                return new LiveStreamVideoArea(church, json);
            case "deleteaccount":
                return new DeleteUserAccountArea(church, json);
            // The JSON type is the singular "alert", while the class is AlertsArea.
            case "alert":
                return new AlertsArea(church, json);
            default:
                return null;
        }
    }
}
