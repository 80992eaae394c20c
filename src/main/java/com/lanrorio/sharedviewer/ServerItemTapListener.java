/*
 * Holds one row position and passes it with false to ServerActivity.onServerItemClick, the same
 * call ServerItemClickListener makes.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

class ServerItemTapListener implements View.OnClickListener {
	final int position;
	final ServerActivity activity;
	
	ServerItemTapListener(ServerActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		activity.onServerItemClick(position, false);
	}
}
