/*
 * Listens to the ViewPager it is given and redraws when a page is selected. onDraw reads the page
 * count from the pager's adapter on every draw, so the dots follow adapter changes at the next
 * redraw. Only onPageSelected moves the filled dot; the scroll callbacks do nothing.
 */
package com.draveto.picturegrid.artframe.pagerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** A dot per page of a ViewPager, centred in a row; the current page's dot is filled. */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius = 6;
	private ViewPager viewPager;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
	}

	public void setRadius(float radius) {
		this.radius = radius;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		viewPager.addOnPageChangeListener(this);
		// Reads the pager's current item now, so the right dot is filled before any page change
		// arrives.
		current = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null) return;
		int count = viewPager.getAdapter().getCount();
		float step = radius * 3;
		// Centres the row. Dot centres are 3 radii apart, so 4 dots of radius 6 are 18 px apart
		// and the first sits 27 px left of the middle.
		float x = getWidth() / 2f - step * (count - 1) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			// Unselected dots are rings drawn 1 px smaller. With the 2 px stroke, their outer edge
			// still reaches the full radius.
			canvas.drawCircle(x + i * step, y, i == current ? radius : radius - 1, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
