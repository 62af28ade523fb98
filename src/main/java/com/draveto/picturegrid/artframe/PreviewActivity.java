/*
 * Shows one saved image and offers share actions, with a rate prompt and a slideshow of other
 * apps' ads below. loadContent() sets path from the launching intent before the share buttons are
 * wired, and all three share actions read that path. initDataAds() chooses up to two ads, shuffles
 * them and starts the same reposting slide loop used on the home screen, with a 5000 ms step.
 * onDestroy() cancels the pending slide.
 */
package com.draveto.picturegrid.artframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdSize;
import com.draveto.mylibs.AppDataApplication;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.mylibs.asyntask.IDoBackGround;
import com.draveto.mylibs.json.AdsObject;
import com.draveto.picturegrid.artframe.pagerView.CirclePageIndicator;
import com.draveto.picturegrid.artframe.pagerView.ImageSlideAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PreviewActivity extends BaseAppCompat implements View.OnClickListener {
	private ViewPager mViewPager;
	public CirclePageIndicator mIndicator;
	private static final long ANIM_VIEWPAGER_DELAY = 5000;

	// Runnable
	private Runnable animateViewPager;

	// Handler
	private Handler handler;

	boolean stopSliding = false;
	/**
	 * Stays empty unless the intent carries the extra; it becomes null if the intent lacks the
	 * key, and then no image is loaded.
	 */
	private String path = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigLibs.init(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_prewiew);

		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.abs_layout);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
		TextView txtActionbar = getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
		txtActionbar.setGravity(Gravity.START);
		txtActionbar.setText(R.string.strFlow);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		loadContent();

		ImageView btnShareInsta = findViewById(R.id.btnShareInsta);
		if (btnShareInsta != null) btnShareInsta.setOnClickListener(this);
		ImageView btnShareFace = findViewById(R.id.btnShareFace);
		if (btnShareFace != null) btnShareFace.setOnClickListener(this);
		ImageView btnShare = findViewById(R.id.btnShare);
		if (btnShare != null) btnShare.setOnClickListener(this);

		TextView tvPathSave = findViewById(R.id.tvPathSave);
		String pathSaveM = getResources().getString(R.string.strFolder) + Config.PATH_FOLDER;
		if (tvPathSave != null)
			tvPathSave.setText(pathSaveM);

		RelativeLayout rlMyAds = findViewById(R.id.rlMyAds);
		// The ad area uses the same 500:1024 height-to-width ratio as the home screen's top block.
		if (rlMyAds != null)
			rlMyAds.getLayoutParams().height = ConfigLibs.SCREENWIDTH * 500 / 1024;

		// rate app
		showDialogRateRadom(1);


		initDataAds();
	}

	private void initDataAds() {
		addAdmobBaner(R.id.admobBanner, AdSize.SMART_BANNER);

		mViewPager = findViewById(R.id.viewpagerImagePreview);

		mIndicator = findViewById(R.id.indicatorPreview);

		AppDataApplication appDataApplication = (AppDataApplication) getApplicationContext();
		List<AdsObject> mListAdsObject = new ArrayList<>();
		List<AdsObject> listadsTemp = appDataApplication.getAdsList();
		// Same selection as the home screen, but a null list is tolerated here: at most two ads
		// are kept, each one an app whose package is not this app's.
		if (listadsTemp != null && listadsTemp.size() > 0) {
			for (AdsObject adsObject : listadsTemp) {
				if (mListAdsObject.size() == 2) break;
				if (!adsObject.getPackagename().equals(getPackageName()) && adsObject.isapp()) {
					mListAdsObject.add(adsObject);
				}
			}
		}
		mIndicator.setVisibility(View.VISIBLE);
		// One ad hides only the dots, while none hides the pager, the dots and the whole
		// includeMain block. The order is shuffled, so which ad shows first varies between visits.
		if (mListAdsObject.size() > 0) {
			if (mListAdsObject.size() == 1) {
				mIndicator.setVisibility(View.GONE);
			}
			Collections.shuffle(mListAdsObject);
			mViewPager.setAdapter(new ImageSlideAdapter(this, mListAdsObject, false));
			mIndicator.setViewPager(mViewPager);
			createSlideTask(mListAdsObject.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		} else {
			mIndicator.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);
			findViewById(R.id.includeMain).setVisibility(View.GONE);
		}
	}

	/**
	 * Posts one step every 5000 ms and wraps from the last page back to 0. createSlideTask() must
	 * be called before the first postDelayed because it creates handler and animateViewPager.
	 */
	public void createSlideTask(final int size) {
		handler = new Handler();
		animateViewPager = new Runnable() {
			public void run() {
				if (!stopSliding) {
					if (mViewPager.getCurrentItem() == size - 1) {
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
					}
					handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		if (handler != null) handler.removeCallbacks(animateViewPager);
		super.onDestroy();
	}

	private void loadContent() {
		RelativeLayout rlPreview = findViewById(R.id.rlPreview);
		// Division comes first, so the square preview is about two thirds of the screen width:
		// 1080 / 3 * 2 = 720, while 1000 gives 333 * 2 = 666.
		rlPreview.getLayoutParams().width = ConfigLibs.SCREENWIDTH / 3 * 2;
		rlPreview.getLayoutParams().height = ConfigLibs.SCREENWIDTH / 3 * 2;

		ImageView imPreview = findViewById(R.id.imPreview);

		Intent intent = getIntent();
		if (intent != null)
			path = intent.getStringExtra(Config.URI_BURFER);
		if (path != null)
			Glide.with(this).load(path).into(imPreview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnShareInsta:
				// The Instagram and Facebook shares run sentVideoShare inside doBackGround with a
				// loading indicator that onCompleted dismisses. The generic share below runs
				// directly on the click, with no loader.
				showLoading();
				doBackGround(new IDoBackGround() {
					@Override
					public void onDoBackGround(boolean isFinish) {
						sentVideoShare(path, getString(R.string.app_name), ConfigLibs.linkApp + getPackageName(), Config.INSTA);
					}

					@Override
					public void onCompleted() {
						dismissLoading();
					}
				});
				break;
			case R.id.btnShareFace:
				showLoading();
				doBackGround(new IDoBackGround() {
					@Override
					public void onDoBackGround(boolean isFinish) {
						sentVideoShare(path, getString(R.string.app_name), ConfigLibs.linkApp + getPackageName(), Config.FACE);
					}

					@Override
					public void onCompleted() {
						dismissLoading();
					}
				});
				break;
			case R.id.btnShare:
				shareImageAndText(path, getPackageName(), ConfigLibs.linkApp + getPackageName());
				break;
		}
	}
}
