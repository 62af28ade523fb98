/*
 * BaseAdapter that fills a grid with drawable resource ids, one square cell per id. Each cell is
 * inflated from resource_item once and then recycled through a view holder kept in the view's tag.
 * On each bind, the image is sized to cellSize by cellSize, centred in its cell, and loaded by
 * Glide.
 */
package com.draveto.picturegrid.artframe.resource;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.draveto.picturegrid.artframe.R;

public class ResourceGridAdapter extends BaseAdapter {
    private static final String TAG = "ResourceGridAdapter";
    /**
     * Each new MyViewHolder overwrites this shared field, so it points at the progress bar of the
     * most recently inflated cell.
     */
    ProgressBar mProgressBar;
    private LayoutInflater inflater;
    private int []listImage;
    /**
     * cellSize is the side length in pixels given to every cell image, so each cell is a
     * cellSize by cellSize square.
     */
    private int cellSize;

    public ResourceGridAdapter(Activity context, int []listImage, int cellSize) {
        this.listImage = listImage;
        this.inflater = LayoutInflater.from(context);
        this.cellSize = cellSize;
    }
    /**
     * Swaps the whole id array and returns this; cells already on screen keep their images until
     * getView binds them again.
     */
    public ResourceGridAdapter setListPatternAdapter(int []listImage) {
        this.listImage = listImage;
        return this;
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
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        MyViewHolder mViewHolder;
        // convertView is null only when the grid has no view to recycle; otherwise the holder
        // stored in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.resource_item, viewGroup, false);
            mViewHolder = new MyViewHolder(view);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) view.getTag();
        }

        // Fresh layout params on every bind, so a recycled view still gets the current cell size,
        // centred in its parent.
        RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = cellSize;
        params.height = cellSize;
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mViewHolder.ivIcon.setLayoutParams(params);

        mViewHolder.ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Glide loads the resource id into the image view; binding the same view again replaces
        // its earlier request.
        Glide.with(view.getContext())
                .load(listImage[i])
                .into(mViewHolder.ivIcon);
        return view;

    }

    private class MyViewHolder {
        ImageView ivIcon;

        public MyViewHolder(View item) {
            ivIcon = item.findViewById(R.id.image_display);
            mProgressBar = item.findViewById(R.id.progressBar);
        }
    }
}
