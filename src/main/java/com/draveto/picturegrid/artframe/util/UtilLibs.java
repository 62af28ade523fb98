package com.draveto.picturegrid.artframe.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.draveto.picturegrid.artframe.Config;

/**
 * Small helpers: the album folder and sticker scaling.
 */
public class UtilLibs {

    /** The album folder, the one the editor saves into. */
    public static String getMyAlbum() {
        return Environment.getExternalStorageDirectory() + Config.PATH_FOLDER;
    }

    /** Scales the bitmap so that its longer side is maxSize, keeping the aspect ratio. */
    public static Bitmap resampleImage(Bitmap bitmap, int maxSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = (float) maxSize / Math.max(width, height);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
    }
}
