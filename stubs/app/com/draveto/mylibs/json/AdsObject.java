/*
 * Stand-in for the maker's library com.draveto.mylibs (not served anywhere): one entry of the
 * promotion feed.
 */
package com.draveto.mylibs.json;

public class AdsObject {
    private final String name;
    private final String packagename;
    private final String banner;
    private final boolean isapp;

    public AdsObject(String name, String packagename, String banner, boolean isapp) {
        this.name = name;
        this.packagename = packagename;
        this.banner = banner;
        this.isapp = isapp;
    }

    public String getName() {
        return name;
    }

    public String getPackagename() {
        return packagename;
    }

    /** A file path when the feed is local, else a URL. */
    public String getBanner() {
        return banner;
    }

    public boolean isapp() {
        return isapp;
    }
}
