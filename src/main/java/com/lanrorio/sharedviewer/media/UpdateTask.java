/*
 * Runnable that updates each node's row and deletes its cached bytes, so later reads do not get
 * stale data.
 */
package com.lanrorio.sharedviewer.media;

import java.util.List;

class UpdateTask implements Runnable {
    final MediaDatabase database;
    final List nodes;
    UpdateTask(MediaDatabase database,List nodes) {
    	this.database=database;
    	this.nodes=nodes;
    }
	@Override
	public void run() {
		for(FileNode node:(List<FileNode>)nodes) {
			database.update(node);
			database.deleteCache(node.path);
		}
	}
}
