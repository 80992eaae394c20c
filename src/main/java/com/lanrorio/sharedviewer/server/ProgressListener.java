/*
 * Receives per-node progress as a fraction; the loader reports 1.0 when a node's work completes.
 */
package com.lanrorio.sharedviewer.server;

import com.lanrorio.sharedviewer.media.FileNode;

public interface ProgressListener {
	void onProgress(FileNode entry, float progress);
}
