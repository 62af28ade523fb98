package com.draveto.picturegrid.artframe.collageview;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Photo decoding and the sizes the editor loads and saves at.
 */
public class UtilityBitmap {

    /** The direction from (cx, cy) to (x, y) in degrees, clockwise on screen from the x axis. */
    public static float pointToAngle(float x, float y, float cx, float cy) {
        return (float) Math.toDegrees(Math.atan2(y - cy, x - cx));
    }

    private static int screenMax(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /** The longest side a saved collage may have: twice the screen's, at most upper. */
    public static int maxSizeForSave(Context context, float upper) {
        return (int) Math.min(upper, 2 * screenMax(context));
    }

    /** The longest side of each of count photos: twice the screen's over the root of count, at most upper. */
    public static int maxSizeForDimension(Context context, int count, float upper) {
        return (int) Math.min(upper, 2 * screenMax(context) / Math.sqrt(count));
    }

    /** The media store's photo of that id, its longer side scaled to size, turned by orientation; null when unreadable. */
    public static Bitmap getScaledBitmapFromId(Context context, long id, int orientation, int size, boolean isScrapBook) {
        try (InputStream in = context.getContentResolver().openInputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))) {
            return decode(in, orientation, size);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap decodeFile(String path, int size, boolean isScrapBook) {
        try (InputStream in = new FileInputStream(path)) {
            return decode(in, 0, size);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap decode(InputStream in, int orientation, int size) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        byte[] data = bytes.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(orientation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
