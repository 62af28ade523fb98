/*
 * Binds each album entry to a square cell, loading the file with Glide.
 */
package com.draveto.picturegrid.artframe.album;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draveto.picturegrid.artframe.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The album grid: a square thumbnail per file, half the list's width.
 */
public class MyAlbumAdapter extends RecyclerView.Adapter<MyAlbumAdapter.ViewHolder> {
    private final Activity activity;
    private final ArrayList<ImageModern> list;

    public MyAlbumAdapter(Activity activity, ArrayList<ImageModern> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false);
        // The item is as tall as half the list's width, e.g. 540 px for a list 1080 px wide; it is
        // 0 if the parent has not been laid out yet.
        view.getLayoutParams().height = parent.getWidth() / 2;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Glide decodes off the main thread and cancels the request a recycled view had before;
        // centerCrop fills the square and crops the overflow.
        Glide.with(activity).load(new File(list.get(position).getFilePath())).centerCrop().into(holder.imAlbum);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so the owner must call notify methods after changing it.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imAlbum;

        ViewHolder(View view) {
            super(view);
            imAlbum = view.findViewById(R.id.imAlbum);
        }
    }
}
