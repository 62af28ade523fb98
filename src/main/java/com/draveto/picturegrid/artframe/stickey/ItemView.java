/*
 * Holds a view together with its bitmap, text and text colour. The constructor sets only the view
 * and the bitmap.
 */
package com.draveto.picturegrid.artframe.stickey;

import android.graphics.Bitmap;
import android.view.View;

public class ItemView {
    public View view;
    public Bitmap bm;
    public String text;
    public int textColor;

    public ItemView(View view, Bitmap bm){
        this.view = view;
        this.bm = bm;
    }
}
