/*
 * Screen that lists this app's saved images in a two-column grid. loadMyAlbum() scans the album
 * folder on a worker thread, fills listMyAlbum, sorts it and then posts a success or failure code
 * to a main-thread Handler. Only on success does initView() bind the list to the RecyclerView.
 * Tapping a cell first shows a full-screen ad, and when that ad fails or closes, PreviewActivity
 * opens for that file.
 */
package com.draveto.picturegrid.artframe;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.mylibs.util.Logger;
import com.draveto.picturegrid.artframe.album.ImageModern;
import com.draveto.picturegrid.artframe.album.ImageUtil;
import com.draveto.picturegrid.artframe.album.ItemClickSupport;
import com.draveto.picturegrid.artframe.album.MyAlbumAdapter;
import com.draveto.picturegrid.artframe.util.UtilLibs;

import java.io.File;
import java.util.ArrayList;

public class MyAlbumActivity extends BaseAppCompat {
	private final static String TAG = MyAlbumActivity.class.getSimpleName();

	private RecyclerView recyclerViewAlbum;

	/**
	 * Written by the worker thread and read on the main thread only after the success message, so
	 * the adapter always receives the finished, sorted list.
	 */
	private ArrayList<ImageModern> listMyAlbum;

	private static final int WHAT_GET_ALL_MY_ALBUM_SUCCESS = 100;
	private static final int WHAT_GET_ALL_MY_ALBUM_FAILURE = 101;

	/**
	 * Created when the activity object is built, which ties it to the main looper; this is why
	 * initView() and the visibility change run on the UI thread even though the messages are sent
	 * from the worker.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WHAT_GET_ALL_MY_ALBUM_SUCCESS:
					initView();
					break;
				case WHAT_GET_ALL_MY_ALBUM_FAILURE:
					recyclerViewAlbum.setVisibility(View.GONE);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigLibs.init(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_album);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		TextView txtActionbar = getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
		txtActionbar.setGravity(Gravity.START);
		txtActionbar.setText(R.string.strMyAlbum);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		recyclerViewAlbum = findViewById(R.id.recycler_view);

		// admob
		addAdmobBaner(R.id.admobBanner, AdSize.SMART_BANNER);
		// Loads the full-screen ad early so it can be ready by the time a grid cell is tapped.
		loadAdmobFull();

		loadMyAlbum();
	}


	/**
	 * Every outcome ends in exactly one message. The path is not a directory gives failure, an
	 * empty result gives failure, and one or more files give success. Any exception in the outer
	 * block, such as directory.list() returning null, is also reported as failure. A single entry
	 * that throws is logged and skipped without stopping the scan.
	 */
	private void loadMyAlbum() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {


					File directory = new File(UtilLibs.getMyAlbum());
					if (!directory.isDirectory()) {
						handler.sendEmptyMessage(WHAT_GET_ALL_MY_ALBUM_FAILURE);
						return;
					}

					listMyAlbum = new ArrayList<>();

					String[] listdirec = directory.list();

					for (int i = 0; i < listdirec.length; i++) {
						// Get the absolute path of the file
						try {
							File child = new File(directory, listdirec[i]);
							ImageModern imageModern = new ImageModern();
							// The id is the entry's index in directory.list() order, fixed before
							// ImageUtil.sort reorders the list.
							imageModern.setId(i);
							imageModern.setCreateTime(child.lastModified());
							imageModern.setFilePath(child.getAbsolutePath());
							imageModern.setFileName(child.getName());
							listMyAlbum.add(imageModern);
						} catch (Exception e) {
							Logger.e(TAG, e.getMessage());
						}
					}

					ImageUtil.sort(listMyAlbum);

					if (listMyAlbum.size() > 0) {
						handler.sendEmptyMessage(WHAT_GET_ALL_MY_ALBUM_SUCCESS);
					} else {
						handler.sendEmptyMessage(WHAT_GET_ALL_MY_ALBUM_FAILURE);
					}

				} catch (Exception e) {
					Logger.e(TAG, e.getMessage());
					handler.sendEmptyMessage(WHAT_GET_ALL_MY_ALBUM_FAILURE);
				}
			}
		}).start();
	}

	private void initView() {
		MyAlbumAdapter adapter = new MyAlbumAdapter(this, listMyAlbum);
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerViewAlbum.setLayoutManager(layoutManager);
		// dpToPx(5) is the gap, with edge spacing on, so the outer borders match the inner gaps.
		recyclerViewAlbum.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(5), true));
		recyclerViewAlbum.setItemAnimator(new DefaultItemAnimator());
		recyclerViewAlbum.setAdapter(adapter);

		// implement setOnItemClickListener event on item view.
		ItemClickSupport.addTo(recyclerViewAlbum).setOnItemClickListener
				(new ItemClickSupport.OnItemClickListener() {
					@Override
					public void onItemClicked (RecyclerView recyclerView,final int position, View v){
						showAdmobFullWithListener(new AdLoadListener() {
							@Override
							public void onAdFailOrClose() {
								openPreviewActivity(position);
							}
						});

					}
				}

				);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void openPreviewActivity(int position) {
		Logger.e(TAG, "path = " + listMyAlbum.get(position));
		Intent intent = new Intent(this, PreviewActivity.class);
		// PreviewActivity reads this extra under the same key in loadContent() to display and
		// share the file.
		intent.putExtra(Config.URI_BURFER, listMyAlbum.get(position).getFilePath());
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home runs the normal Back path, and the item is still passed on to super.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Splits spacing so every column ends up the same width. In edge mode with spanCount 2 and
	 * spacing 10, column 0 gets left 10 and right 5, and column 1 gets left 5 and right 10. That
	 * leaves 10 at both outer edges and 5 + 5 = 10 between columns. Without edges the same values
	 * give 0/5 and 5/0, and only rows after the first get a top gap.
	 */
	public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

		private int spanCount;
		private int spacing;
		private boolean includeEdge;

		public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
			this.spanCount = spanCount;
			this.spacing = spacing;
			this.includeEdge = includeEdge;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int position = parent.getChildAdapterPosition(view); // item position
			int column = position % spanCount; // item column
			if (includeEdge) {
				outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
				outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
				if (position < spanCount) { // top edge
					outRect.top = spacing;
				}
				outRect.bottom = spacing; // item bottom
			} else {
				outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
				outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
				if (position >= spanCount) {
					outRect.top = spacing; // item top
				}
			}
		}
	}
}
