package com.lanrorio.sharedviewer;

class ServerWorkerThread extends Thread {
	final ServerActivity activity;
	ServerWorkerThread(ServerActivity activity) {
		this.activity =activity;
	}
	
	@Override
	public void run() {
		// Runs the network scan on this thread instead of the caller's, then ends the search if
		// every probe finished before the last was queued.
		activity.scanLocalNetwork();
		activity.checkSearchDone();
	}

}
