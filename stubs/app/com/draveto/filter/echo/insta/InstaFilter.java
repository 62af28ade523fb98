/*
 * Stand-in for the maker's GPU filter library com.draveto.filter.echo (not served anywhere): its
 * renderer is not rebuilt, so a filter is a colour matrix applied to a Bitmap on the CPU.
 */
package com.draveto.filter.echo.insta;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class InstaFilter {
    private final ColorMatrix matrix;

    public InstaFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /** A new bitmap of the source's size with this filter's look. */
    public Bitmap apply(Bitmap source) {
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(source, 0, 0, paint);
        return out;
    }
}
