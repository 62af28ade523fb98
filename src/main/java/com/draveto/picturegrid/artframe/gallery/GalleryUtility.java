package com.draveto.picturegrid.artframe.gallery;

import android.content.Context;
import android.graphics.Bitmap;

import com.draveto.picturegrid.artframe.collageview.UtilityBitmap;

public class GalleryUtility {
	/** A thumbnail's longer side. */
	private static final int THUMB_SIZE = 200;

	/**
	 * The media-store photo of that id, small and turned by its orientation in degrees; null when
	 * it can't be read or holds no image.
	 */
	public static Bitmap getThumbnailBitmap(Context context, long id, int orientation) {
		return UtilityBitmap.getScaledBitmapFromId(context, id, orientation, THUMB_SIZE, false);
	}
}
