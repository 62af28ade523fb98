package com.draveto.picturegrid.artframe.collageview.pointlist;

/**
 * Draws the photo at index through the alpha mask of resource id (one of CollageView's
 * maskResIdList).
 */
public class MaskPair {
    public final int index;
    public final int id;

    public MaskPair(int index, int id) {
        this.index = index;
        this.id = id;
    }
}
