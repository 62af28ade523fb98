/*
 * Pairs one thumbnail drawable id with the array of drawable ids it stands for. The fields are
 * public and hold the caller's array by reference.
 */
package com.draveto.picturegrid.artframe.resource;

public class PatternObject{
    public int thumbnail;
    public int []listimages;

    public PatternObject(int thumbnail, int []listimages) {
        this.thumbnail = thumbnail;
        this.listimages = listimages;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    /**
     * Both setters return this, so updates can be chained.
     */
    public PatternObject setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public int[] getListimages() {
        return listimages;
    }

    public PatternObject setListimages(int[] listimages) {
        this.listimages = listimages;
        return this;
    }
}
