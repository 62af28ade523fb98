package com.draveto.picturegrid.artframe.gallery;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A tile of the picker's grid: a folder (name and photo count shown) or a photo, with the
 * media-store photo whose thumbnail it shows and how many times that photo is selected.
 */
public class GridViewItem {
	private Context context;
	public String name;
	public String count;
	public boolean isFolder;
	public int imageIdForThumb;
	public int orientation;
	public int selectedItemCount = 0;
	private Bitmap thumbnail;

	public GridViewItem(Context context, String name, String count, boolean isFolder, int imageIdForThumb, int orientation) {
		this.context = context;
		this.name = name;
		this.count = count;
		this.isFolder = isFolder;
		this.imageIdForThumb = imageIdForThumb;
		this.orientation = orientation;
	}

	/** Loaded on first use and kept; null while the photo can't be read. */
	public Bitmap getThumbnail() {
		if (thumbnail == null) {
			thumbnail = GalleryUtility.getThumbnailBitmap(context, imageIdForThumb, orientation);
		}
		return thumbnail;
	}
}
