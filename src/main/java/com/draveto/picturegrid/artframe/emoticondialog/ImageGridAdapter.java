package com.draveto.picturegrid.artframe.emoticondialog;

import android.app.Activity;

import com.draveto.mylibs.ConfigLibs;
import com.draveto.picturegrid.artframe.resource.ResourceGridAdapter;

/**
 * The sticker dialog's grid of one set: the pattern grid's square cells, a fifth of the screen's
 * width each.
 */
public class ImageGridAdapter extends ResourceGridAdapter {

    public ImageGridAdapter(Activity context, int[] listImage) {
        super(context, listImage, ConfigLibs.SCREENWIDTH / 5);
    }

    /**
     * Swaps in another set but does not refresh the grid; the caller calls notifyDataSetChanged.
     */
    public void setListEmoticonAdapter(int[] listImage) {
        setListPatternAdapter(listImage);
    }
}
