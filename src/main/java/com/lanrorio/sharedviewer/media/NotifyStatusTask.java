/*
 * Posted to the main thread when a scan ends; it reports the scanner's online flag as it reads at
 * run time.
 */
package com.lanrorio.sharedviewer.media;

class NotifyStatusTask implements Runnable {
	final MediaScanner scanner;
	NotifyStatusTask(MediaScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		scanner.listener.onScanStateChanged(scanner.online);
	}
}
