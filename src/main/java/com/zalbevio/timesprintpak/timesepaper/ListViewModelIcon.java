/*
 * Holds one icon-list row: a drawable resource id, the title shown and a string key. All three are
 * fixed at construction and only read through the getters.
 */
package com.zalbevio.timesprintpak.timesepaper;

public class ListViewModelIcon {
    // 1. Declare properties
    private int icon;
    private String title;
    private String rid;

    // 2. Create constructors
    public ListViewModelIcon(int icon, String title, String rid) {
        this.icon = icon;
        this.title = title;
        this.rid = rid;
    }

    // 3. Getters

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getRid() {
        return rid;
    }
}
