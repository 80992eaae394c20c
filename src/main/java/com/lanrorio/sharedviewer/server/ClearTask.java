/*
 * Runnable posted to the loader's task looper; running it cancels every pending load task there.
 */
package com.lanrorio.sharedviewer.server;

class ClearTask implements Runnable {
	final MediaLoader loader;
	
	ClearTask(MediaLoader loader){
		this.loader=loader;
	}

	@Override
	public void run() {
		loader.cancelAll();
	}
}
