/*
 * Callback interface that hands back a finished Bitmap once work completes.
 */
package com.draveto.picturegrid.artframe.resource;

import android.graphics.Bitmap;

public interface ItfBitmap {
    void onCompleted(Bitmap bitmap);
}
