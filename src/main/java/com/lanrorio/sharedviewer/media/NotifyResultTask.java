/*
 * A Runnable posted to the main thread that hands one batch of new, updated and removed nodes from
 * onNodesLoaded to the scanner's listener.
 */
package com.lanrorio.sharedviewer.media;

import java.util.List;

class NotifyResultTask implements Runnable {
	final MediaScanner scanner;
	final List newFiles;
	final List updatedFiles;
	final List removedFiles;
	NotifyResultTask(MediaScanner scanner, final List newFiles, final List updatedFiles, final List removedFiles) {
		this.scanner = scanner;
		this.newFiles = newFiles;
		this.updatedFiles = updatedFiles;
		this.removedFiles = removedFiles;
	}

	@Override
	public void run() {
		scanner.listener.onFilesUpdated(newFiles, updatedFiles, removedFiles);
	}
}
