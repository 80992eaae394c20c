/*
 * Opens a category from the sliding menu. The clicked view's tag must hold its adapter position as
 * an Integer, and passing true closes the menu afterwards.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

import com.lanrorio.sharedviewer.media.Folder;

class CategoryClickListener implements View.OnClickListener {
	final ShareViewerActivity activity;
	CategoryClickListener(ShareViewerActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.showCategory((Folder) (activity.categoryAdapter.getItem((Integer)v.getTag())), true);
	}

}
