/*
 * Home screen that sets up the navigation drawer, the entry buttons, a banner ad and an
 * auto-scrolling pager of other apps' ads. initView() picks up to two ads from the application's
 * ad list, and only when at least one is found does it build the pager and start the slide loop.
 * createSlideTask() must run first because it creates the handler and runnable that the loop
 * reuses, and onDestroy() removes any pending slide. The Scrapbook and Collage buttons both open
 * GalleryActivity through a storage-permission check. Back presses go through the exit confirm
 * dialog instead of closing the screen directly.
 */
package com.draveto.picturegrid.artframe;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdSize;
import com.draveto.mylibs.AppDataApplication;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.mylibs.json.AdsObject;
import com.draveto.picturegrid.artframe.dialog.ConfirmDialogAds;
import com.draveto.picturegrid.artframe.dialog.IConfirm;
import com.draveto.picturegrid.artframe.pagerView.CirclePageIndicator;
import com.draveto.picturegrid.artframe.pagerView.ImageSlideAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseAppCompat
		implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener,
		ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Intent extra key for the boolean that startGalleryActivity() passes to GalleryActivity: true
	 * from the Scrapbook button, false from Collage.
	 */
	public static String IS_SCRAPBOOK = "scrap_book";

	/**
	 * Built in initView() with exit mode on; onBackPressed() relies on it, so initView() must have
	 * run before Back is pressed.
	 */
	private ConfirmDialogAds mConfirmDialogAds;

	private ViewPager mViewPager;
	public CirclePageIndicator mIndicator;
	private static final long ANIM_VIEWPAGER_DELAY = 6000;

	// Runnable
	private Runnable animateViewPager;

	// Handler
	private Handler handler;

	/**
	 * Checked on every tick of the slide loop; while it stays false the runnable keeps reposting
	 * itself.
	 */
	boolean stopSliding = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ConfigLibs.init(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.abs_layout);
			TextView txtActionbar = getSupportActionBar().getCustomView().findViewById(R.id.txtActionbar);
			txtActionbar.setGravity(Gravity.START);
		}

		// The toggle gets no toolbar; syncState() aligns its indicator with the drawer's current
		// open or closed state.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer,null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		View headerview = navigationView.getHeaderView(0);

		// display version name
		TextView version = headerview.findViewById(R.id.appVer);
		// If the package lookup fails, the header keeps whatever text the layout gives appVer, and
		// the error is only logged.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version.setText(pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("MyApp", "PackageManager Catch : " + e.toString());
		}

		initView();
	}

	private void initView() {
		RelativeLayout llTop = findViewById(R.id.llTop);
		// The top block is kept at a 500:1024 height-to-width ratio of the screen; for example a
		// SCREENWIDTH of 1080 gives 1080 * 500 / 1024 = 527 px after integer division.
		llTop.getLayoutParams().height = ConfigLibs.SCREENWIDTH * 500 / 1024;

		// admob
		addAdmobBaner(R.id.llBanerAdmob, AdSize.SMART_BANNER);

		mConfirmDialogAds = new ConfirmDialogAds(this);
		mConfirmDialogAds.isExit(true);

		LinearLayout btnScrapbook = findViewById(R.id.btnScrapbook);
		LinearLayout btnCollage = findViewById(R.id.btnCollage);
		LinearLayout btnAlbum = findViewById(R.id.btnAlbum);
		RelativeLayout btnMore = findViewById(R.id.btnMore);


		if (btnScrapbook != null) btnScrapbook.setOnClickListener(this);
		if (btnCollage != null) btnCollage.setOnClickListener(this);
		if (btnAlbum != null) btnAlbum.setOnClickListener(this);
		if (btnMore != null) btnMore.setOnClickListener(this);

		mViewPager = findViewById(R.id.viewpagerImage);
		mIndicator = findViewById(R.id.indicator);

		// The indicator starts hidden, so a screen with no qualifying ads shows no dots.
		if (mIndicator != null) {
			mIndicator.setRadius(10);
			mIndicator.setVisibility(View.INVISIBLE);
		}

		AppDataApplication appDataApplication = (AppDataApplication) getApplicationContext();
		List<AdsObject> mListAdsObject = new ArrayList<>();
		List<AdsObject> listadsTemp = appDataApplication.getAdsList();
		// Walks the ads in list order and keeps at most two that are apps and are not this app's
		// own package; the size check comes before the add, so the loop stops as soon as two are
		// held.
		if (listadsTemp.size() > 0) {
			for (AdsObject adsObject : listadsTemp) {
				if (mListAdsObject.size() == 2) break;
				if (!adsObject.getPackagename().equals(getPackageName()) && adsObject.isapp()) {
					mListAdsObject.add(adsObject);
				}
			}
		}

		if (mListAdsObject.size() > 0) {
			mViewPager.setAdapter(new ImageSlideAdapter(this, mListAdsObject, appDataApplication.isCheckLocal()));
			mIndicator.setViewPager(mViewPager);
			// createSlideTask() must run before postDelayed, since it is what creates handler and
			// animateViewPager.
			createSlideTask(mListAdsObject.size());
			handler.postDelayed(animateViewPager, ANIM_VIEWPAGER_DELAY);
		}
	}

	/**
	 * Builds the handler and the repeating slide runnable for a pager of size pages. On each tick
	 * the last page (index size - 1) wraps back to 0, and any other page advances by one with
	 * animation. For size 2 the sequence is 0, 1, 0, 1, and so on, one step every
	 * ANIM_VIEWPAGER_DELAY ms. The runnable reposts itself only while stopSliding is false.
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnScrapbook:
				startGalleryActivity(true);
				break;
			case R.id.btnCollage:
				startGalleryActivity(false);
				break;
			case R.id.btnAlbum:
				Intent intent = new Intent(this, MyAlbumActivity.class);
				startActivity(intent);
				break;
			case R.id.btnMore:
				nextApplicationOther();
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The handler is null when no ads were shown, so the guard skips cleanup in that case;
		// otherwise the pending slide is removed so it cannot fire after the screen is gone.
		if (handler != null) handler.removeCallbacks(animateViewPager);
		super.onDestroy();
	}

	/**
	 * On Android M and later, a missing storage grant only triggers the request, and the gallery
	 * does not open on that tap. Below M the permission is granted at install, so the folder call
	 * and the launch run directly. Both launch paths are the same.
	 */
	private void startGalleryActivity(boolean isScrapbook) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestStorePermission();
			} else {
				createFolderLoadData(Config.PATH_FOLDER);
				Intent intent = new Intent(this, GalleryActivity.class);
				intent.putExtra(IS_SCRAPBOOK, isScrapbook);
				startActivity(intent);
			}
		} else {
			createFolderLoadData(Config.PATH_FOLDER);
			Intent intent = new Intent(this, GalleryActivity.class);
			intent.putExtra(IS_SCRAPBOOK, isScrapbook);
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.action_about:
				showDialogAbout();
				return true;
			case R.id.action_share:
				shareTextLink(getResources().getString(R.string.app_name), getPackageName());
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showDialogAbout() {
		// The dialog is shown before its custom view is read, and the version and store-name
		// fields are filled after that.
		MaterialDialog mAbout = new MaterialDialog.Builder(this)
				.title(R.string.strAbout)
				.titleColor(ContextCompat.getColor(this, R.color.colorPrimary))
				.customView(R.layout.layout_about, false)
				.positiveText(R.string.ok)
				.show();
		View view = mAbout.getCustomView();
		if (view != null) {
			TextView versionCode = view.findViewById(R.id.verCode);
			TextView nameStore = view.findViewById(R.id.nameStore);
			versionCode.setText(" 1.0.8");
			nameStore.setText(" " + ConfigLibs.NAME_STORE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never calls super, so the screen closes only when the dialog reports onDone;
		// onFinish does nothing.
		IConfirm confirm = new IConfirm() {
			@Override
			public void onDone() {
				finish();
			}

			@Override
			public void onFinish() {

			}
		};
		mConfirmDialogAds.setmIConfirm(confirm);
		mConfirmDialogAds.show();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// nav_home has no action of its own, but like every other item it still falls through to
		// close the drawer and return true.
		switch (id) {
			case R.id.nav_home:
				break;
			case R.id.nav_sent:
				sentFeedback();
				break;
			case R.id.nav_rate:
				showDetailApp(getPackageName());
				break;
			case R.id.nav_more:
				nextApplicationOther();
				break;
		}
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}
}
