/*
 * Stand-in for the maker's library com.draveto.mylibs (not served anywhere): screen size and store
 * constants.
 */
package com.draveto.mylibs;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ConfigLibs {
    public static int SCREENWIDTH;
    public static int SCREENHEIGHT;
    public static String NAME_STORE = "Draveto Studio";
    public static String linkApp = "https://play.google.com/store/apps/details?id=";
    public static String linkStore = "https://play.google.com/store/apps/developer?id=";
    public static String FEEDBACK_MAIL = "feedback@draveto.example";

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        SCREENWIDTH = metrics.widthPixels;
        SCREENHEIGHT = metrics.heightPixels;
    }
}
