/*
 * Stand-in for the maker's library com.draveto.mylibs (not served anywhere): logging.
 */
package com.draveto.mylibs.util;

import android.util.Log;

public class Logger {
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
