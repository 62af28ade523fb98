/*
 * Stand-in for the maker's library com.draveto.mylibs (not served anywhere): the Application.
 * It carries a photo to and from the filter screen and serves the promotion feed, read from the
 * local JSON file that the system property "artframe.adsFeed" names (an empty list without one).
 */
package com.draveto.mylibs;

import android.app.Application;
import android.graphics.Bitmap;

import com.draveto.mylibs.json.AdsObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDataApplication extends Application {
    public static final String ADS_FEED_SETTING = "artframe.adsFeed";

    private Bitmap bitmapFilter;
    private List<AdsObject> adsList;

    public Bitmap getBitmapFilter() {
        return bitmapFilter;
    }

    public void setBitmapFilter(Bitmap bitmapFilter) {
        this.bitmapFilter = bitmapFilter;
    }

    /** The feed's banners are files on this device. */
    public boolean isCheckLocal() {
        return true;
    }

    public List<AdsObject> getAdsList() {
        if (adsList == null) {
            adsList = readFeed(System.getProperty(ADS_FEED_SETTING));
        }
        return adsList;
    }

    private static List<AdsObject> readFeed(String path) {
        List<AdsObject> list = new ArrayList<>();
        if (path == null || !new File(path).isFile()) {
            return list;
        }
        try (InputStream in = new FileInputStream(path)) {
            byte[] bytes = new byte[(int) new File(path).length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            JSONArray array = new JSONArray(new String(bytes, 0, read, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new AdsObject(o.optString("name"), o.optString("packagename"),
                        o.optString("banner"), o.optBoolean("isapp", true)));
            }
        } catch (Exception e) {
            list.clear();
        }
        return list;
    }
}
