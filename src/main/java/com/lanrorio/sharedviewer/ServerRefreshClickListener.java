/*
 * Refresh button handler: it starts a new server search, then sets the activity's exiting flag.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

class ServerRefreshClickListener implements View.OnClickListener {

	final ServerActivity activity;
	
	ServerRefreshClickListener(ServerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.startSearch();
		activity.exiting = true;
	}

}
