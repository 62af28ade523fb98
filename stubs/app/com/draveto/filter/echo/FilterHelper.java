/*
 * Stand-in for the maker's GPU filter library com.draveto.filter.echo (not served anywhere): its
 * renderer is not rebuilt, so each of the 18 looks is a colour matrix that InstaFilter applies on
 * the CPU. Position 0 ("NORMAL") keeps the photo as it is; a position outside 0-17 has no filter.
 */
package com.draveto.filter.echo;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.draveto.filter.echo.insta.InstaFilter;

public class FilterHelper {
    public static InstaFilter getFilter(Context context, int position) {
        ColorMatrix m = new ColorMatrix();
        switch (position) {
            case 0: break; // normal
            case 1: m.setSaturation(0); m.postConcat(scale(1.07f, 0.74f, 0.43f, 0)); break; // sepia
            case 2: m.setSaturation(0); break; // grey
            case 3: m = scale(-1, -1, -1, 255); break; // invert
            case 4: m = scale(1.1f, 1f, 0.8f, 15); break; // warm
            case 5: m = scale(0.8f, 1f, 1.2f, 0); break; // cool
            case 6: m = scale(1.5f, 1.5f, 1.5f, -64); break; // contrast
            case 7: m = scale(0.6f, 0.6f, 0.6f, 60); break; // fade
            case 8: m.setSaturation(1.8f); break; // vivid
            case 9: m.setSaturation(0.4f); break; // muted
            case 10: m = scale(1f, 1f, 1f, 50); break; // bright
            case 11: m = scale(0.6f, 0.6f, 0.6f, 0); break; // dark
            case 12: m = scale(1.2f, 0.8f, 1f, 10); break; // rose
            case 13: m = scale(0.7f, 1.2f, 0.85f, 0); break; // emerald
            case 14: m = scale(1f, 0.7f, 1.3f, 0); break; // violet
            case 15: m = scale(1.3f, 1.1f, 0.5f, 0); break; // gold
            case 16: m = scale(0.45f, 0.55f, 0.9f, 0); break; // night
            case 17: m.set(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}); break; // swap
            default: return null;
        }
        return new InstaFilter(m);
    }

    private static ColorMatrix scale(float r, float g, float b, float offset) {
        return new ColorMatrix(new float[]{r, 0, 0, 0, offset, 0, g, 0, 0, offset, 0, 0, b, 0, offset, 0, 0, 0, 1, 0});
    }
}
