package com.lanrorio.sharedviewer;

import android.os.Handler;
import android.os.Looper;

/**
 * start blocks the caller until run has published activity.listenerLooper and activity.handler, so both
 * are set once start returns normally.
 */
class ExplorerLooperThread extends Thread {
	final FileExplorerActivity activity;
	// guarded by activity.lock
	boolean prepared = false;
	ExplorerLooperThread(FileExplorerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Looper.prepare();
		activity.listenerLooper = Looper.myLooper();
		activity.handler = new Handler(activity.listenerLooper);
		synchronized (activity.lock) {
			prepared = true;
			activity.lock.notify();
		}
		Looper.loop();
	}

	@Override
	public void start() {
		super.start();
		synchronized (activity.lock) {
			try {
				// the looper thread may already have signalled before the lock was taken
				while (!prepared) {
					activity.lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
