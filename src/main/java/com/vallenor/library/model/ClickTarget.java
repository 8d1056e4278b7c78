package com.vallenor.library.model;

/**
 * Something that opens a place when tapped: an area, an item of an area, or a web address.
 */
public interface ClickTarget {
    enum GOTOITEMTYPE {Area, AreaItem, WebUrl}

    GOTOITEMTYPE getGotoItemType();

    boolean isUseExternalBrowser();

    String getGotoUrl();

    String getGotoAreaId();
}
