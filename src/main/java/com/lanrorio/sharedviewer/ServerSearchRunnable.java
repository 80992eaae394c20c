/*
 * Updates the search text, then posts SearchHideRunnable on uiHandler 2000 ms later to hide it if
 * searching has stopped.
 */
package com.lanrorio.sharedviewer;

class ServerSearchRunnable implements Runnable {
	final ServerActivity activity;
	ServerSearchRunnable(ServerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		this.activity.updateSearchText();
		this.activity.uiHandler.postDelayed(new SearchHideRunnable(this), 2000);
	}

}
