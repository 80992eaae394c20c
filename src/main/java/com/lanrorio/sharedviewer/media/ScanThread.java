/*
 * Starts an online scan off the calling thread: it copies currentIndex into a fresh previousIndex
 * for comparison, then enqueues the root folder.
 */
package com.lanrorio.sharedviewer.media;

class ScanThread extends Thread {
	final MediaScanner scanner;
	ScanThread(MediaScanner scanner) {
		this.scanner = scanner;
	}
	public void run() {
		scanner.previousIndex = new MediaIndex();
		scanner.previousIndex.mergeIndex(scanner.currentIndex);
		
		FileNode rootNode = new FileNode();
		rootNode.path = "/";
		scanner.taskPool.enqueue(rootNode);
	}
}
