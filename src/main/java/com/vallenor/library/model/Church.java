/*
 * Church settings parsed from JSON: contact details, flags, location, menu type, an optional
 * banner message, member campuses, theme colours and areas built through AreaFactory. Area lookups
 * scan the areas in list order and return the first match. Whether a multicampus church is set up
 * is stored in the app settings under a key per church id. Login and logout both clear the entries
 * of the giving-history area. Colours are exposed as ints, as SRC_IN filters and as a tab text
 * ColorStateList.
 */
package com.vallenor.library.model;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.vallenor.library.LibApplication;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AlertsArea;
import com.vallenor.library.area.AreaFactory;
import com.vallenor.library.area.GivingHistoryArea;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class Church {

    public enum MENU_TYPE {AREAS_DRAWER, TUTORIAL_DRAWER, BOTTOM_MENU}

    public static class ChurchMessage {
        private final String title;
        private final String icon;
        @ColorInt
        private final int iconColor;

        ChurchMessage(JSONObject json) {
            title = json.optString("title");
            // The icon is a hex code point turned into a string, for example "41" becomes 65 and
            // then "A"; non-hex text throws NumberFormatException, and a value outside the code
            // point range makes toChars throw.
            icon = new String(Character.toChars(Integer.parseInt(json.optString("icon", "f0a1"), 16)));
            // parseColor throws IllegalArgumentException for a colour string it cannot read; a
            // missing key gives white.
            iconColor = Color.parseColor(json.optString("iconColor", "#FFFFFF"));
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        @ColorInt
        public int getIconColor() {
            return iconColor;
        }
    }

    /**
     * The church id is appended, so each church has its own flag.
     */
    private static final String MULTICAMPUS_KEY = "com.vallenor.library.MULTICAMPUS_INITIALIZED_";

    private final String id;
    private String name;
    /**
     * Epoch 0 until JSON sets it, so a church built from an id alone reads as never updated.
     */
    private Date updated = new Date(0);
    private String email;
    private String appSupportEmail;
    private String website;
    private String address1;
    private String logoURL;
    private String flurryAPIKey;
    private String organizationId;
    private String defaultAreaId;
    private boolean online = true;
    private boolean recentActShowPopupOptions;
    private boolean displayServices = true;
    private boolean noPhysicalAddress;
    private Location latLng;
    private MENU_TYPE menuType = MENU_TYPE.AREAS_DRAWER;
    private ChurchMessage churchMessage;
    private final List<Church> members = new ArrayList<>();
    private int themeColor;
    private int themeComplementaryColor;
    private int navBarColor;
    private int navBarComplementaryColor;
    private int tabBarBackgroundColor;
    private int tabBarIconColor;
    private int tabBarTextColor;
    private final List<AbstractArea> areas = new ArrayList<>();

    /**
     * A church known only by its id, as a link or notification names it.
     */
    public Church(String id) {
        // Only the id is set; the name stays null, colours 0, the menu AREAS_DRAWER and the area
        // list empty.
        this.id = id;
    }

    public Church(JSONObject json) {
        // A missing id becomes an empty string.
        this(json.optString("id"));
        name = json.optString("name");
        // A missing "updated" gives 0, the epoch.
        updated = new Date(json.optLong("updated"));
        // The null fallback leaves an absent key as null, not an empty string.
        email = json.optString("email", null);
        appSupportEmail = json.optString("appSupportEmail", null);
        website = json.optString("website", null);
        address1 = json.optString("address1", null);
        logoURL = json.optString("logoURL", null);
        flurryAPIKey = json.optString("flurryAPIKey", null);
        organizationId = json.optString("organizationId", null);
        defaultAreaId = json.optString("defaultAreaId", null);
        online = json.optBoolean("online", true);
        recentActShowPopupOptions = json.optBoolean("recentActShowPopupOptions");
        displayServices = json.optBoolean("displayServices", true);
        noPhysicalAddress = json.optBoolean("noPhysicalAddress");
        // A location is made only when both coordinates are present; otherwise getLatLng returns
        // null.
        if (json.has("latitude") && json.has("longitude")) {
            latLng = new Location("church");
            latLng.setLatitude(json.optDouble("latitude"));
            latLng.setLongitude(json.optDouble("longitude"));
        }
        // valueOf is case-sensitive and throws IllegalArgumentException for a name outside
        // MENU_TYPE.
        menuType = MENU_TYPE.valueOf(json.optString("menuType", MENU_TYPE.AREAS_DRAWER.name()));
        JSONObject message = json.optJSONObject("message");
        churchMessage = message != null ? new ChurchMessage(message) : null;
        JSONArray campuses = json.optJSONArray("members");
        for (int i = 0; campuses != null && i < campuses.length(); i++) {
            // Campuses are stubs with only an id and a name, made with the id-only constructor, so
            // they have no areas or colours.
            Church member = new Church(campuses.optJSONObject(i).optString("id"));
            member.name = campuses.optJSONObject(i).optString("name");
            members.add(member);
        }
        // Each colour uses its default when the key is missing; a malformed value throws.
        themeColor = color(json, "themeColor", "#3F51B5");
        themeComplementaryColor = color(json, "themeComplementaryColor", "#FFFFFF");
        navBarColor = color(json, "navBarColor", "#3F51B5");
        navBarComplementaryColor = color(json, "navBarComplementaryColor", "#FFFFFF");
        tabBarBackgroundColor = color(json, "tabBarBackgroundColor", "#FFFFFF");
        tabBarIconColor = color(json, "tabBarIconColor", "#3F51B5");
        tabBarTextColor = color(json, "tabBarTextColor", "#757575");
        JSONArray list = json.optJSONArray("areas");
        // Areas are built last, after every other field is set, and AreaFactory receives this
        // church. Null results are dropped and the JSON order is kept, which the lookups and
        // getHomeArea depend on.
        for (int i = 0; list != null && i < list.length(); i++) {
            AbstractArea area = AreaFactory.create(this, list.optJSONObject(i));
            if (area != null) areas.add(area);
        }
    }

    private static int color(JSONObject json, String key, String defaultColor) {
        return Color.parseColor(json.optString(key, defaultColor));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getEmail() {
        return email;
    }

    public String getAppSupportEmail() {
        return appSupportEmail;
    }

    public String getWebsite() {
        return website;
    }

    public String getAddress1() {
        return address1;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getFlurryAPIKey() {
        return flurryAPIKey;
    }

    @Nullable
    public String getOrganizationId() {
        return organizationId;
    }

    public String requireOrganizationId() {
        // Fails at once, naming the church id, where a null organization id would otherwise travel
        // on.
        if (organizationId == null) throw new IllegalStateException("Church " + id + " has no organization id");
        return organizationId;
    }

    public String getDefaultAreaId() {
        return defaultAreaId;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRecentActShowPopupOptions() {
        return recentActShowPopupOptions;
    }

    public boolean isDisplayServices() {
        return displayServices;
    }

    public boolean isNoPhysicalAddress() {
        return noPhysicalAddress;
    }

    @Nullable
    public Location getLatLng() {
        return latLng;
    }

    public List<Church> getMembers() {
        // A read-only view of the campus list.
        return Collections.unmodifiableList(members);
    }

    /**
     * A multicampus church is set up once the user has chosen one of its campuses.
     */
    public boolean isInitializedMulticampus() {
        // A church without campuses always counts as set up; otherwise the stored flag decides,
        // which is false until setInitializedMulticampus runs.
        return members.isEmpty() || LibApplication.getInstance().getSettings().getBoolean(MULTICAMPUS_KEY + id, false);
    }

    public void setInitializedMulticampus() {
        // apply writes asynchronously; no method here clears the flag.
        LibApplication.getInstance().getSettings().edit().putBoolean(MULTICAMPUS_KEY + id, true).apply();
    }

    public MENU_TYPE getMenuType() {
        return menuType;
    }

    @Nullable
    public ChurchMessage getChurchMessage() {
        return churchMessage;
    }

    public List<AbstractArea> getAreas() {
        // Returns the internal list itself, unlike getMembers, so changes made through it change
        // this church's areas.
        return areas;
    }

    @Nullable
    public AbstractArea getAreaById(@Nullable String areaId) {
        // Linear scan; the first area with an equal id wins, and a null areaId never equals an id.
        for (AbstractArea area : areas) {
            if (area.getId().equals(areaId)) return area;
        }
        return null;
    }

    @Nullable
    public AbstractArea getAreaByType(String type) {
        for (AbstractArea area : areas) {
            // The first area of the given type wins.
            if (area.getType().equals(type)) return area;
        }
        return null;
    }

    @Nullable
    public AlertsArea getAlertsArea() {
        // The cast throws ClassCastException if the "alert" area is not an AlertsArea.
        return (AlertsArea) getAreaByType("alert");
    }

    /**
     * The area marked as home, else the first one.
     */
    public AbstractArea getHomeArea() {
        for (AbstractArea area : areas) {
            // The first area marked as home wins.
            if (area.isHomeArea()) return area;
        }
        // With no areas at all the result is null, and getHomeAreaId then returns null as well.
        return areas.isEmpty() ? null : areas.get(0);
    }

    public String getHomeAreaId() {
        AbstractArea home = getHomeArea();
        return home != null ? home.getId() : null;
    }

    /**
     * A user signed in to, or out of, this church's organization: the giving history, which is
     * the user's own, loads again.
     */
    public void onUserLogin() {
        // Delegates to onUserLogout, so both events clear the same state.
        onUserLogout();
    }

    public void onUserLogout() {
        AbstractArea givingHistory = getAreaByType("giving-history");
        // The instanceof check covers both a missing giving-history area and one of another class.
        if (givingHistory instanceof GivingHistoryArea) ((GivingHistoryArea) givingHistory).clearEntries();
    }

    @ColorInt
    public int getThemeColor() {
        return themeColor;
    }

    @ColorInt
    public int getThemeComplementaryColor() {
        return themeComplementaryColor;
    }

    @ColorInt
    public int getNavBarColor() {
        return navBarColor;
    }

    @ColorInt
    public int getNavBarComplementaryColor() {
        return navBarComplementaryColor;
    }

    public ColorFilter getNavBarColorFilter() {
        // SRC_IN keeps the drawable's alpha and paints it solidly in the colour; each call makes a
        // new filter.
        return new PorterDuffColorFilter(navBarColor, PorterDuff.Mode.SRC_IN);
    }

    public ColorFilter getNavBarComplementaryColorFilter() {
        return new PorterDuffColorFilter(navBarComplementaryColor, PorterDuff.Mode.SRC_IN);
    }

    @ColorInt
    public int getTabBarBackgroundColor() {
        return tabBarBackgroundColor;
    }

    @ColorInt
    public int getTabBarIconColor() {
        return tabBarIconColor;
    }

    public ColorFilter getTabBarIconColorFilter() {
        return new PorterDuffColorFilter(tabBarIconColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * The checked tab shows the theme colour, the others the tab bar's text colour.
     */
    public ColorStateList getTabBarTextColorSelector() {
        // A ColorStateList takes the first state set that matches, and the empty set matches any
        // state, so it must come after the checked entry.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{themeColor, tabBarTextColor});
    }
}
