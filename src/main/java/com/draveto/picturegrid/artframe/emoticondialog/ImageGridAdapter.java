package com.draveto.picturegrid.artframe.emoticondialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draveto.mylibs.ConfigLibs;
import com.draveto.picturegrid.artframe.R;

/**
 * The sticker dialog's grid of one set: a square image per sticker drawable, four to a row of the
 * screen's width.
 */
public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int[] listImage;
    private int PW;

    public ImageGridAdapter(Activity context, int[] listImage) {
        this.listImage = listImage;
        this.inflater = LayoutInflater.from(context);
        this.PW = ConfigLibs.SCREENWIDTH / 5;
    }

    /**
     * Swaps in another set but does not refresh the grid; the caller calls notifyDataSetChanged.
     */
    public void setListEmoticonAdapter(int[] listImage) {
        this.listImage = listImage;
    }

    @Override
    public int getCount() {
        return listImage.length;
    }

    @Override
    public Object getItem(int i) {
        return listImage[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.resource_item, viewGroup, false);
            view.findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
        ImageView ivIcon = view.findViewById(R.id.image_display);
        RelativeLayout.LayoutParams ql = new RelativeLayout.LayoutParams(PW, PW);
        ql.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivIcon.setLayoutParams(ql);
        ivIcon.setImageResource(listImage[i]);
        return view;
    }
}
