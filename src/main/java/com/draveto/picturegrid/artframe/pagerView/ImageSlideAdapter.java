/*
 * Supplies ViewPager pages from a list of AdsObject. instantiateItem builds an ImageView, has
 * Glide load the banner from a file path or a URL depending on isLocal, sets a click that opens
 * the store page, and adds the view to the container. destroyItem removes that same view. The view
 * itself serves as the page key, which isViewFromObject checks by identity.
 */
package com.draveto.picturegrid.artframe.pagerView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draveto.mylibs.ConfigLibs;
import com.draveto.mylibs.json.AdsObject;

import java.io.File;
import java.util.List;

/** A page per promoted app: its banner (a local file when isLocal, else a URL); a tap opens its store page. */
public class ImageSlideAdapter extends PagerAdapter {
	private final Activity activity;
	private final List<AdsObject> list;
	private final boolean isLocal;

	public ImageSlideAdapter(Activity activity, List<AdsObject> list, boolean isLocal) {
		this.activity = activity;
		this.list = list;
		this.isLocal = isLocal;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final AdsObject ads = list.get(position);
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (isLocal) {
			Glide.with(activity).load(new File(ads.getBanner())).into(imageView);
		} else {
			Glide.with(activity).load(ads.getBanner()).into(imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is ConfigLibs.linkApp followed by the package name. startActivity
				// throws ActivityNotFoundException if no app handles this ACTION_VIEW intent.
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigLibs.linkApp + ads.getPackagename())));
			}
		});
		// The view fills the page in both directions, so CENTER_CROP scales the banner to cover it
		// and cuts off what overflows.
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
