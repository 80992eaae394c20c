/*
 * Second tap of the delete. It removes the selected server from the store, saves the store, clears
 * the entry's path, description and creation time, and then reselects the remembered row with
 * false.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

class ConfirmDeleteClickListener implements View.OnClickListener {
	final ConfirmButtonClickListener parent;
	ConfirmDeleteClickListener(ConfirmButtonClickListener confirmButtonClickListener) {
		this.parent = confirmButtonClickListener;
	}
	@Override
	public void onClick(View v) {
		// The store entry is found by selectedServer.name, not by the row position.
		parent.activity.serverStore.removeByName(parent.activity.selectedServer.name);
		parent.activity.serverStore.save();
		parent.activity.selectedServer.path = null;
		parent.activity.selectedServer.description = null;
		parent.activity.selectedServer.createdAt = null;
		parent.activity.onServerItemClick(parent.position, false);
	}
}
