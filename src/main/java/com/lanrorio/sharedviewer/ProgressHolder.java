/*
 * Pairs an action-bar menu item with a progress view that the constructor inflates from
 * progress_view with no parent.
 */
package com.lanrorio.sharedviewer;

import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;

class ProgressHolder {
	View view;
	MenuItem menuItem;
	final ServerActivity activity;
	
	public ProgressHolder(ServerActivity activity, MenuItem menuItem) {
		this.activity = activity;
		view = LayoutInflater.from(this.activity).inflate(R.layout.progress_view, null);
		this.menuItem = menuItem;
	}
	
}
