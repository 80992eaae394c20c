package com.lanrorio.sharedviewer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Map;

/**
 * ViewPager that does not page while the shown page's image is zoomed, so drags move the image.
 * The map holds the ImageFragment of each page by position.
 */
public class MyViewPager extends ViewPager {
	Map fragmentsMap;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public void setFragmentsMap(Map fragmentsMap) {
		this.fragmentsMap = fragmentsMap;
	}

	boolean isCurrentZoomed() {
		ImageFragment current = fragmentsMap == null ? null : (ImageFragment) fragmentsMap.get(getCurrentItem());
		return current != null && current.isZoomed();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return !isCurrentZoomed() && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !isCurrentZoomed() && super.onTouchEvent(event);
	}
}
