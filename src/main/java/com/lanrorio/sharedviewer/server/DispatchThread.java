package com.lanrorio.sharedviewer.server;

/**
 * Runs the host's dispatch away from the worker's own thread.
 */
class DispatchThread extends Thread {
    final LoadWorker worker;
    DispatchThread(LoadWorker worker) {
    	this.worker=worker;
    }
	@Override
	public void run() {
		// started whenever the worker has no task to run
		worker.host.dispatch();
	}
}
