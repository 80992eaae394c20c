/*
 * Gives ShareViewerActivity a background Looper, published as workerLooper with a Handler on it as
 * workerHandler, and loops until quit. Start does not wait, so both fields stay null until run
 * begins.
 */
package com.lanrorio.sharedviewer;

import android.os.Handler;
import android.os.Looper;

class ShareLooperThread extends Thread {
	final ShareViewerActivity activity;
	ShareLooperThread(ShareViewerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		Looper.prepare();
		this.activity.workerLooper = Looper.myLooper();
		this.activity.workerHandler = new Handler(this.activity.workerLooper);
		Looper.loop();
	}
}
