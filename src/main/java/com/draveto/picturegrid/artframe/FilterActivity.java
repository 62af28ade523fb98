/*
 * Lets the user try a set of preset filters on one bitmap taken from the shared application object
 * and hand the filtered result back to the caller. On start the bitmap is scaled to fit the screen
 * width and shown in the main GPU view. One thumbnail row item is built per entry of TITLES, each
 * rendering the same bitmap through the filter with that index. Tapping an item moves the accent
 * highlight to it and applies the same filter index to the main view. Save captures the filtered
 * view into the application object and finishes with RESULT_OK.
 */
package com.draveto.picturegrid.artframe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.draveto.filter.echo.FilterHelper;
import com.draveto.filter.echo.insta.InstaFilter;
import com.draveto.filter.echo.libs.GPUImage;
import com.draveto.filter.echo.libs.GPUImageView;
import com.draveto.mylibs.AppDataApplication;
import com.draveto.mylibs.ConfigLibs;

public class FilterActivity extends BaseAppCompat
		implements View.OnClickListener {
	private RelativeLayout layoutFilter, rlImgFilter, llActionbar;
	private LinearLayout llListFilter;
	private int width_view = 0;
	private int height_rec;
	private AppDataApplication myApplication;
	private TextView  btnBackMain, btnSaveFilterMain;
	private GPUImageView mImageView;
	private Bitmap bitmapMain;
	/**
	 * The currently highlighted thumbnail item; it starts as item 0 and is swapped on each tap.
	 */
	private View mViewOLdFilter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigLibs.init(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		myApplication = (AppDataApplication) getApplicationContext();
		width_view = ConfigLibs.SCREENWIDTH;
		iniView();
	}

	private void iniView() {
		// Half the space left above or below a centred square of screen-width size; for a
		// 1080x1920 screen, (960 - 540) / 2 = 210, so the action bar gets 210 / 6 * 5 = 175 and
		// the filter strip 420.
		height_rec = (ConfigLibs.SCREENHEIGHT / 2 - ConfigLibs.SCREENWIDTH / 2) / 2;
		llActionbar = findViewById(R.id.llActionbar);
		llActionbar.getLayoutParams().height = height_rec / 6 * 5;
		layoutFilter = findViewById(R.id.layoutFilter);
		layoutFilter.getLayoutParams().height = height_rec * 2;
		llListFilter = findViewById(R.id.llListFilter);
		rlImgFilter = findViewById(R.id.rlImgFilter);
		mImageView = rlImgFilter.findViewById(R.id.imageFilter);
		btnBackMain = findViewById(R.id.btnBackMain);
		btnBackMain.setOnClickListener(this);
		btnSaveFilterMain = findViewById(R.id.btnSaveFilterMain);
		btnSaveFilterMain.setOnClickListener(this);
		initDataIntent();
		addFilterDemo();
		addAdmobBaner(R.id.llBanner, AdSize.BANNER);
	}
	private void initDataIntent() {
		// The input bitmap is passed through the application object rather than the intent; if it
		// is null, no scaling or sizing happens here.
		bitmapMain = myApplication.getBitmapFilter();
		if (bitmapMain != null) {
			int width;
			int height;
			// The longer side is fitted to the screen width and the other side keeps the aspect
			// ratio; a 4000x3000 bitmap on a 1080-wide screen becomes 1080x810, and a 3000x4000
			// one becomes 810x1080.
			if (bitmapMain.getWidth() >= bitmapMain.getHeight()) {
				width = width_view;
				height = width * bitmapMain.getHeight() / bitmapMain.getWidth();
			} else {
				height = width_view;
				width = height * bitmapMain.getWidth() / bitmapMain.getHeight();
			}
			// The scaled copy replaces bitmapMain, so the thumbnails below also render from this
			// smaller bitmap.
			bitmapMain = Bitmap.createScaledBitmap(bitmapMain, width, height, true);
			mImageView.getLayoutParams().width = width;
			mImageView.getLayoutParams().height = height;
			mImageView.setImage(bitmapMain);
		}
	}

	private void addFilterDemo() {
		for (int i = 0; i < TITLES.length; i++) {
			final View vItem = View.inflate(this, R.layout.item_style, null);
			GPUImageView imgBg = vItem.findViewById(R.id.imgBg);
			// Each thumbnail is 1.5 by 2 times height_rec, e.g. 315x420 when height_rec is 210,
			// with the image centre-cropped into it.
			imgBg.getLayoutParams().width = height_rec + height_rec / 2;
			imgBg.getLayoutParams().height = height_rec * 2;
			imgBg.setScaleType(GPUImage.ScaleType.CENTER_CROP);
			imgBg.setImage(bitmapMain);
			// The loop index doubles as the filter index, so item i shows the same filter that
			// tapping it applies to the main view; a null filter leaves the thumbnail unfiltered.
			final InstaFilter filter = FilterHelper.getFilter(this, i);
			if (filter != null) {
				imgBg.setFilter(filter);
			}

			TextView txtNumber = vItem.findViewById(R.id.txtNumber);
			txtNumber.getLayoutParams().width = height_rec + height_rec / 2;
			txtNumber.setText(getString(TITLES[i]) + " " + (i + 1));
			// Item 0 is labelled NORMAL instead of its title and starts as the highlighted
			// selection.
			if (i == 0) {
				txtNumber.setText("NORMAL");
				mViewOLdFilter = vItem;
				mViewOLdFilter.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
			}
			final int k = i;
			vItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mViewOLdFilter == null) {
						mViewOLdFilter = vItem;
					} else {
						// Tapping the item that is already selected does nothing, so the filter is
						// not re-applied.
						if (mViewOLdFilter == vItem) {
							return;
						}
					}
					mViewOLdFilter.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.colorWhite));
					mViewOLdFilter = vItem;
					mViewOLdFilter.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.colorAccent));
					updateFilter(mImageView, k);
				}
			});
			llListFilter.addView(vItem);
		}
	}

	/**
	 * When the helper returns null for this index, the main view keeps whatever filter it already
	 * had; any error from building or applying the filter is printed and swallowed.
	 */
	private void updateFilter(final GPUImageView mImageView, final int position) {
		try {
			final InstaFilter instaFilter = FilterHelper.getFilter(this, position);
			if (instaFilter != null) {
				mImageView.setFilter(instaFilter);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * If capture throws, the application object keeps its earlier bitmap, yet the result is still
	 * RESULT_OK and the activity still finishes.
	 */
	private void savePhoto() {
		try {
			Bitmap bmFilter = mImageView.capture();
			myApplication.setBitmapFilter(bmFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnBackMain:
				// Finishing without setResult leaves the result at the platform default,
				// RESULT_CANCELED.
				finish();
				break;
			case R.id.btnSaveFilterMain:
				savePhoto();
				break;
		}
	}

	/**
	 * Eighteen title resources; each position is also the filter index passed to FilterHelper, so
	 * their order must match the helper's filter order.
	 */
	private final int[] TITLES = {R.string.draveto_filter1, R.string.draveto_filter2, R.string.draveto_filter3,
			R.string.draveto_filter4, R.string.draveto_filter5, R.string.draveto_filter6, R.string.draveto_filter7,
			R.string.draveto_filter8, R.string.draveto_filter9, R.string.draveto_filter10, R.string.draveto_filter11,
			R.string.draveto_filter12, R.string.draveto_filter13, R.string.draveto_filter14, R.string.draveto_filter15,
			R.string.draveto_filter16, R.string.draveto_filter17, R.string.draveto_filter18,};
}
