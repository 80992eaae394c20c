/*
 * Main-thread callbacks for a scan's result batches and for its end.
 */
package com.lanrorio.sharedviewer.media;

import java.util.List;

public interface ScanListener {
	public void onScanStateChanged(boolean online);
	public void onFilesUpdated(List newFiles, List updatedFiles, List removedFiles);
}
