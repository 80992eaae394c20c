/*
 * Runs at minimum thread priority: it calls MediaLoader.cancelAll, then updateTasks with the
 * current category's children as thumbnail loads. It reads currentCategory when it runs, not when
 * it was created.
 */
package com.lanrorio.sharedviewer;

import com.lanrorio.sharedviewer.server.LoadType;
import com.lanrorio.sharedviewer.server.MediaLoader;

class ThumbnailLoadThread extends Thread {
	final ShareViewerActivity activity;
	ThumbnailLoadThread(ShareViewerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		MediaLoader.getInstance().cancelAll();
		MediaLoader.getInstance().updateTasks(activity.currentCategory.children, LoadType.Thumbnail);
	}

}
