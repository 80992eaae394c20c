/*
 * Runnable posted to the loader's task looper that runs shutdown there, stopping the workers and
 * quitting both loopers.
 */
package com.lanrorio.sharedviewer.server;

class ShutdownTask implements Runnable {
	final MediaLoader loader;
	
	ShutdownTask(MediaLoader loader){
		this.loader=loader;
	}

	@Override
	public void run() {
		loader.shutdown();
	}
}
