package com.lanrorio.sharedviewer.view.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Horizontal pages, one adapter view per page and each as wide as this view. The data observer
 * rebuilds the pages when the adapter's data changes and keeps the page that was showing.
 */
public class PagedView extends FrameLayout {
	int currentPage = 0;
	Adapter adapter;
	PagedViewDataObserver observer = new PagedViewDataObserver();

	public PagedView(Context context, AttributeSet attr) {
		super(context, attr);
		observer.pagedView = this;
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		currentPage = 0;
		removeAllViews();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			for (int i = 0; i < adapter.getCount(); ++i)
				addView(adapter.getView(i, null, this));
		}
		setOffsetX(0);
	}

	public int offsetForPage(int page) {
		return page * getWidth();
	}

	public void setOffsetX(int x) {
		scrollTo(x, 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); ++i)
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
	}
}
