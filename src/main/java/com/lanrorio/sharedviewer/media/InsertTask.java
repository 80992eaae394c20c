/*
 * Runnable that inserts each given FileNode in list order; MediaDatabase.insertNodes runs it
 * inside one transaction.
 */
package com.lanrorio.sharedviewer.media;

import java.util.List;

class InsertTask implements Runnable {
    final MediaDatabase database;
    final List nodes;
    InsertTask(MediaDatabase database,List nodes) {
    	this.database=database;
    	this.nodes=nodes;
    }
	@Override
	public void run() {
		for(FileNode node:(List<FileNode>)nodes) {
			database.insert(node);
		}
	}
}
