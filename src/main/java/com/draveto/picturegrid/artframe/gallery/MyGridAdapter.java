/*
 * Adapter for a GridView of GridViewItem. getView reuses or inflates gallery_grid_item, forces it
 * to a pW square, and binds the item's thumbnail, its folder name and count, and its selection
 * count. The list is kept by reference, so callers that change items or selectedItemCount must
 * notify the adapter before the grid shows the change.
 */
package com.draveto.picturegrid.artframe.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draveto.picturegrid.artframe.R;

import java.util.List;

/**
 * The picker's grid: a square tile of pW pixels per item with its thumbnail, a folder's name and
 * count, and the selection badge (invisible while the count is 0).
 */
public class MyGridAdapter extends BaseAdapter {
	public List<GridViewItem> items;
	private LayoutInflater inflater;
	private int pW;

	public MyGridAdapter(Context context, List<GridViewItem> items, int width) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.pW = width;
	}

	/**
	 * getView reads pW on every bind, so the new size shows only on tiles bound after this call,
	 * for example after notifyDataSetChanged.
	 */
	public void setpW(int pW) {
		this.pW = pW;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.gallery_grid_item, parent, false);
		}
		// The size is set on every bind, recycled views included, so they take up a changed pW
		// too.
		view.setLayoutParams(new AbsListView.LayoutParams(pW, pW));
		GridViewItem item = items.get(position);
		((ImageView) view.findViewById(R.id.imgThumb)).setImageBitmap(item.getThumbnail());
		view.findViewById(R.id.llFolderInfo).setVisibility(item.isFolder ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.tvFolderName)).setText(item.name);
		((TextView) view.findViewById(R.id.tvFolderCount)).setText(item.count);
		TextView badge = view.findViewById(R.id.tvSelectedItemCount);
		badge.setText(String.valueOf(item.selectedItemCount));
		// INVISIBLE keeps the badge's space in the layout, while GONE would give it up.
		badge.setVisibility(item.selectedItemCount > 0 ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
