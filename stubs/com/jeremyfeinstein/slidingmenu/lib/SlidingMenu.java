package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library: a frame holding a menu on the left and the activity's
 * content above it. showMenu() shows the menu (the content moves right by the menu's width, a shadow at
 * its edge), showContent() shows the content (the menu is gone). The switch is instant, so the fade degree
 * has no in-between state to darken. With TOUCHMODE_FULLSCREEN a horizontal swipe anywhere opens
 * or closes the menu, and a tap on the content beside an open menu closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;

	public static final int TOUCHMODE_FULLSCREEN = 1;

	/** attachToActivity: the window's whole content, action bar included, slides. */
	public static final int SLIDING_WINDOW = 0;

	/** attachToActivity: only the activity's content view slides. */
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout menuFrame;

	private View menu;

	private View content;

	private boolean menuShowing;

	private int touchModeAbove;

	private int behindWidth;

	private int shadowWidth;

	private Drawable shadowDrawable;

	private float fadeDegree;

	private final int touchSlop;

	private float downX;

	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		menuFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = getResources().getDimensionPixelSize(resId);
		menuFrame.getLayoutParams().width = behindWidth;
		menuFrame.requestLayout();
		placeContent();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(int layoutResId) {
		menuFrame.removeAllViews();
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, false);
		menuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return menu;
	}

	/**
	 * Puts this menu into the activity's window: the current root (SLIDING_WINDOW) or content
	 * view (SLIDING_CONTENT) becomes this menu's content, and this menu takes its place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup host;
		if (slideStyle == SLIDING_WINDOW) {
			host = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			host = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		View root = host.getChildAt(0);
		host.removeView(root);
		host.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContent(root);
	}

	private void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		placeContent();
	}

	/** Shows the menu. */
	public void showMenu() {
		menuShowing = true;
		menuFrame.setVisibility(View.VISIBLE);
		placeContent();
	}

	/** Shows the content and hides the menu. */
	public void showContent() {
		menuShowing = false;
		menuFrame.setVisibility(View.GONE);
		placeContent();
	}

	private void placeContent() {
		if (content != null) {
			content.setTranslationX(menuShowing ? behindWidth : 0);
		}
		invalidate();
	}

	private boolean onContent(float x) {
		return content != null && x >= content.getLeft() + content.getTranslationX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return menuShowing && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			return isSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (isSwipe(ev)) {
				if (ev.getX() > downX) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing && onContent(ev.getX())) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		return touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
				&& Math.abs(dx) > Math.abs(ev.getY() - downY);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && content != null && shadowDrawable != null && shadowWidth > 0) {
			int edge = content.getLeft() + (int) content.getTranslationX();
			shadowDrawable.setBounds(edge - shadowWidth, content.getTop(), edge, content.getBottom());
			shadowDrawable.draw(canvas);
		}
	}
}
