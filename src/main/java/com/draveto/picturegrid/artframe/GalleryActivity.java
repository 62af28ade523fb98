/*
 * Lets the user pick up to nine device images from MediaStore and starts the collage screen with
 * them. Images are grouped into albums by bucket; a two-column grid first shows one tile per
 * album, and tapping a tile switches the same adapter to a three-column grid of that album's
 * images. Tapping an image adds its thumbnail to a footer strip and bumps a count badge on the
 * tile; the delete icon on a footer thumbnail undoes both. The footer children and the two
 * selected-image lists are kept in the same order, so one index addresses all three. Next copies
 * the selection into arrays and hands them, with the scrapbook flag, to CollageActivity.
 */
package com.draveto.picturegrid.artframe;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.picturegrid.artframe.gallery.Album;
import com.draveto.picturegrid.artframe.gallery.GalleryUtility;
import com.draveto.picturegrid.artframe.gallery.GridViewItem;
import com.draveto.picturegrid.artframe.gallery.MyGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends BaseAppCompat implements AdapterView.OnItemClickListener, View.OnClickListener {
	private List<Album> albumList;
	private MyGridAdapter adapter;
	private boolean collageSingleMode = false;
	private GridView mGridView;
	public static final String GALLERY_PHOTO_ID_LIST = "photo_id_list";
	public static final String GALLERY_PHOTO_ORIENTATION_LIST = "photo_orientation_list";
	public static final String IS_SCRAP_BOOK = "is_scrap_book";
	private static final String TAG = GalleryActivity.class.getSimpleName();
	/**
	 * True while the grid shows album tiles, false while it shows one album's images; onItemClick
	 * and goBack branch on it.
	 */
	private boolean isOnBucket = true;
	public static final int COLLAGE_IMAGE_LIMIT = 9;
	public boolean isScrapBook = false;
	/**
	 * Parallel to selectedImageOrientationList and to the children of llListImageSelect: index k
	 * in each refers to the same selected image.
	 */
	private List<Integer> selectedImageIdList = new ArrayList<Integer>();
	private List<Integer> selectedImageOrientationList = new ArrayList<Integer>();
	private LinearLayout llListImageSelect;
	private HorizontalScrollView hzFooter;
	private TextView txtCount;
	/**
	 * Index into albumList of the album currently shown in image mode.
	 */
	private int selectedBucketId;
	private TextView txtActionbar;
	private int height_selected = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigLibs.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// A fifth of the screen width, e.g. 216 on a 1080-wide screen; used for the footer height
		// and the square footer thumbnails.
		height_selected = ConfigLibs.SCREENWIDTH / 5;
		setContentView(R.layout.gallery_activity);

		Intent data = getIntent();
		if (data != null) {
			isScrapBook = data.getBooleanExtra(MainActivity.IS_SCRAPBOOK, false);
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}

		getSupportActionBar().setCustomView(R.layout.abs_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		txtActionbar = getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
		txtActionbar.setSingleLine();
		txtActionbar.setGravity(Gravity.START);
		txtActionbar.setText(getString(R.string.str_select_image));
		initView();
	}

	private void initView() {
		LinearLayout footer = findViewById(R.id.footer);
		footer.getLayoutParams().height = height_selected;
		llListImageSelect = findViewById(R.id.llListImageSelect);
		LinearLayout llBtnNext = findViewById(R.id.llBtnNext);
		llBtnNext.setOnClickListener(this);
		txtCount = findViewById(R.id.txtCount);
		txtCount.setText("(0/" + COLLAGE_IMAGE_LIMIT + ")");
		hzFooter = findViewById(R.id.hzFooter);
		addAdmobBaner(R.id.admobBanner,AdSize.SMART_BANNER, new AdListener());
		loadGalleryFolders();
		setGridAdapter();
	}

	private void loadGalleryFolders() {
		albumList = new ArrayList<Album>();
		// Holds bucket ids in the same order as albumList, so indexOf on it gives the album's
		// position in albumList.
		List<Integer> bucketIdList = new ArrayList<Integer>();
		ContentResolver cr = getContentResolver();

		// the selection string closes the WHERE clause early to append a GROUP BY
		Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION}, "1) GROUP BY 1,(2",
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		if (cur != null) {
			int nameIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			int idIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
			int imageIdIndex = cur.getColumnIndex(MediaStore.Images.Media._ID);
			int imageOrientationIndex = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			Album album;
			// Rows come newest first, so the first row seen for a bucket supplies the album's
			// thumbnail image. For rows (bucket A, image 5), (B, 7), (A, 3), albums become A with
			// [5, 3] and B with [7].
			while (cur.moveToNext()) {
				album = new Album();
				album.ID = cur.getInt(idIndex);
				if (!bucketIdList.contains(album.ID)) {
					bucketIdList.add(album.ID);
					album.name = cur.getString(nameIndex);
					album.imageIdForThumb = cur.getInt(imageIdIndex);
					album.imageIdList.add(album.imageIdForThumb);
					albumList.add(album);
					// The orientation is added right after the thumbnail id, keeping index 0 of
					// orientationList paired with imageIdForThumb.
					album.orientationList.add(cur.getInt(imageOrientationIndex));
				} else {
					int pos = bucketIdList.indexOf(album.ID);
					Album item = albumList.get(pos);
					item.imageIdList.add(cur.getInt(imageIdIndex));
					item.orientationList.add(cur.getInt(imageOrientationIndex));
				}
			}

			List<GridViewItem> gridItemList = new ArrayList<GridViewItem>();
			for (int i = 0; i < albumList.size(); i++) {
				Album album2 = albumList.get(i);
				// The image count is passed as text, and orientationList.get(0) is the thumbnail
				// image's orientation.
				gridItemList.add(new GridViewItem(this, album2.name, "" + album2.imageIdList.size(), true, album2.imageIdForThumb, album2.orientationList.get(0)));
			}
			// the last, extra album holds the grid items of the album overview
			albumList.add(new Album());
			albumList.get(albumList.size() - 1).gridItems = gridItemList;

			// Stops before the last entry so the overview album does not get per-image items.
			for (int i = 0; i < albumList.size() - 1; i++) {
				albumList.get(i).gridItems = createGridItemsOnClick(i);
			}
			cur.close();
		}
	}

	private List<GridViewItem> createGridItemsOnClick(int position) {
		List<GridViewItem> list = new ArrayList<GridViewItem>();
		Album album = albumList.get(position);
		List<Integer> imageIdList = album.imageIdList;
		List<Integer> orientationList = album.orientationList;
		for (int i = 0; i < imageIdList.size(); i++) {
			// One item per image in album order, so a grid position in image mode is also an index
			// into the album's imageIdList and orientationList.
			list.add(new GridViewItem(this, "", "", false, imageIdList.get(i), orientationList.get(i)));
		}
		return list;
	}

	private void setGridAdapter() {
		mGridView = findViewById(R.id.gridView);
		// Two columns share the width minus three dp(1) gaps, e.g. (1080 - 3 * 3) / 2 = 535 when
		// dp(1) is 3.
		int width = (ConfigLibs.SCREENWIDTH - 3 * dp(1)) / 2;
		mGridView.setNumColumns(2);
		mGridView.setColumnWidth(width);
		// The grid starts on the overview album's items, matching isOnBucket starting true.
		adapter = new MyGridAdapter(this, albumList.get(albumList.size() - 1).gridItems, width);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener(this);
	}

	private void setColumn(int i) {
		// Leaves i + 1 gaps of dp(1) for i columns; with three columns on a 1080-wide screen and
		// dp(1) of 3, w is (1080 - 12) / 3 = 356. Setting the adapter again makes the grid lay out
		// its items with the new width.
		int w = (ConfigLibs.SCREENWIDTH - (i + 1) * dp(1)) / i;
		adapter.setpW(w);
		mGridView.setNumColumns(i);
		mGridView.setColumnWidth(w);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgeDel:
				// The delete icon sits two levels inside the footer item, and that item's position
				// in the strip equals the position of its image in both selected lists.
				View vDel = (View) v.getParent().getParent();
				ViewGroup vg = (ViewGroup) vDel.getParent();
				int idImageIndex = vg.indexOfChild(vDel);
				llListImageSelect.removeView(vDel);
				txtCount.setText("(" + llListImageSelect.getChildCount() + "/" + COLLAGE_IMAGE_LIMIT + ")");
				// On a List of Integer, remove with an int argument removes by position and
				// returns the stored id.
				int idImage = selectedImageIdList.remove(idImageIndex);
				selectedImageOrientationList.remove(idImageIndex);
				Point p = findItemById(idImage);
				if (p != null) {
					albumList.get(p.x).gridItems.get(p.y).selectedItemCount--;
					int itemCount = albumList.get(p.x).gridItems.get(p.y).selectedItemCount;
					// The badge view is only updated when the matching album is the one on screen
					// and its tile is visible; otherwise only the count field changes and the
					// badge is drawn from it later.
					if (albumList.get(p.x).gridItems == adapter.items) {
						if (mGridView.getFirstVisiblePosition() <= p.y && p.y <= mGridView.getLastVisiblePosition()) {
							// child views are indexed from the first visible position
							View child = mGridView.getChildAt(p.y - mGridView.getFirstVisiblePosition());
							if (child != null) {
								TextView view = child.findViewById(R.id.tvSelectedItemCount);
								view.setText(String.valueOf(itemCount));
								if (itemCount <= 0 && view.getVisibility() == View.VISIBLE) {
									view.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				}
				break;
			case R.id.llBtnNext:
				photosSelectFinished();
				break;
		}
	}

	/**
	 * Returns true only when the activity finishes; both callers ignore the result.
	 */
	private boolean goBack() {
		if (isOnBucket) {
			finish();
			return true;
		} else {
			// Switches the shared adapter back to the overview album's items instead of creating a
			// new adapter.
			adapter.items = albumList.get(albumList.size() - 1).gridItems;
			setColumn(2);
			mGridView.smoothScrollToPosition(0);
			isOnBucket = true;
			txtActionbar.setText(getString(R.string.strAlbumSelect));
		}
		return false;
	}

	/**
	 * Searches the real albums only, not the overview entry, and returns the first album index and
	 * item position whose image id matches, or null.
	 */
	private Point findItemById(long imgId) {
		for (int i = 0; i < albumList.size() - 1; i++) {
			List<GridViewItem> list = albumList.get(i).gridItems;
			for (int j = 0; j < list.size(); j++) {
				if (list.get(j).imageIdForThumb == imgId) {
					return new Point(i, j);
				}
			}
		}
		return null;
	}

	private void photosSelectFinished() {
		int selectedTotal = selectedImageIdList.size();

		if (selectedTotal == 0) {
			Toast.makeText(this, getString(R.string.strMinPhotoCount), Toast.LENGTH_SHORT).show();

		} else {
			// Intent extras take primitive arrays, so the Integer lists are copied into long and
			// int arrays in the same order.
			long idTemp[] = new long[selectedTotal];
			for (int i = 0; i < selectedTotal; i++) {
				idTemp[i] = selectedImageIdList.get(i);
			}

			int orientationTemp[] = new int[selectedTotal];
			for (int i = 0; i < selectedTotal; i++) {
				orientationTemp[i] = selectedImageOrientationList.get(i);
			}

			startCollageActivity(idTemp, orientationTemp, isScrapBook);
		}
	}

	private void startCollageActivity(long idTemp[], int orientationTemp[], boolean isScrapBook) {
		Intent intent = new Intent(this, CollageActivity.class);
		intent.putExtra(GALLERY_PHOTO_ID_LIST, idTemp);
		intent.putExtra(GALLERY_PHOTO_ORIENTATION_LIST, orientationTemp);
		intent.putExtra(IS_SCRAP_BOOK, isScrapBook);
		// This activity is not finished, so returning to it keeps the current selection.
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In album mode the position indexes albumList directly, since overview items were built
		// in album order.
		if (isOnBucket) {
			adapter.items = albumList.get(position).gridItems;
			setColumn(3);
			mGridView.smoothScrollToPosition(0);
			isOnBucket = false;
			selectedBucketId = position;
			txtActionbar.setText(albumList.get(position).name);
		} else {
			// The limit is checked against the footer's child count, which always equals the
			// number of selected images.
			if (llListImageSelect.getChildCount() >= COLLAGE_IMAGE_LIMIT) {
				Toast.makeText(this, String.format(getString(R.string.strMaxPhotoCount), COLLAGE_IMAGE_LIMIT), Toast.LENGTH_SHORT).show();
			} else {
				View footer = View.inflate(this, R.layout.gallery_footer_item, null);
				RelativeLayout rlSelect = footer.findViewById(R.id.rlSelect);
				rlSelect.getLayoutParams().height = height_selected;
				rlSelect.getLayoutParams().width = height_selected;

				ImageView imgeDel = footer.findViewById(R.id.imgeDel);
				imgeDel.setOnClickListener(this);

				ImageView imgSelect = footer.findViewById(R.id.imgSelect);
				int idImage = albumList.get(selectedBucketId).imageIdList.get(position);
				Bitmap bitmapThumb = GalleryUtility.getThumbnailBitmap(this, idImage, albumList.get(selectedBucketId).orientationList.get(position));
				// When no thumbnail can be made, nothing is added to the selection and a message
				// is shown instead.
				if (bitmapThumb != null) {
					selectedImageIdList.add(idImage);
					selectedImageOrientationList.add(albumList.get(selectedBucketId).orientationList.get(position));
					imgSelect.setImageBitmap(bitmapThumb);
					llListImageSelect.addView(footer);
					// The scroll is posted with a short delay so the newly added footer item is
					// laid out before scrolling to the end.
					hzFooter.postDelayed(new Runnable() {
						@Override
						public void run() {
							hzFooter.fullScroll(ScrollView.FOCUS_RIGHT);
						}
					}, 100L);
					txtCount.setText("(" + llListImageSelect.getChildCount() + "/" + COLLAGE_IMAGE_LIMIT + ")");
					// adapter.items is the shown album's gridItems list, so this count is the same
					// one the delete path decrements through findItemById.
					adapter.items.get(position).selectedItemCount++;
					TextView tvCount = view.findViewById(R.id.tvSelectedItemCount);
					tvCount.setText("" + adapter.items.get(position).selectedItemCount);
					if (tvCount.getVisibility() == View.INVISIBLE) {
						tvCount.setVisibility(View.VISIBLE);
					}
					if (collageSingleMode) {
						photosSelectFinished();
						collageSingleMode = false;
					}
				} else {
					showToast(getString(R.string.strImageNotAvailable));
				}
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				goBack();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called; goBack finishes the activity from album mode and otherwise returns
		// to the album list.
		goBack();
	}
}
