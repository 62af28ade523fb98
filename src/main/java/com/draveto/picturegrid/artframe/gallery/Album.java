package com.draveto.picturegrid.artframe.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * One media-store bucket: its photos' ids and orientations (index-aligned) and the grid tiles
 * shown for it.
 */
public class Album {
	public int ID;
	public String name;
	public int imageIdForThumb;
	public List<Integer> imageIdList = new ArrayList<Integer>();
	public List<Integer> orientationList = new ArrayList<Integer>();
	public List<GridViewItem> gridItems;
}
