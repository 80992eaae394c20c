package com.lanrorio.sharedviewer.media;

import java.util.List;

/**
 * Deletes each node. For a non-media node it also deletes every FileNode and CacheFile whose path
 * starts with its path.
 */
class DeleteTask implements Runnable {
    final MediaDatabase database;
    final List nodes;
    DeleteTask(MediaDatabase database,List nodes) {
    	this.database=database;
    	this.nodes=nodes;
    }
	@Override
	public void run() {
		for(FileNode node:(List<FileNode>)nodes) {
			database.delete2(node);
			if(!node.isMedia) {
				// quotes in the path are doubled so the SQL literal stays intact
				String escapedPath=node.path.replace("'", "''");
				database.execSql("delete from FileNode where path like '"+escapedPath+"%'");
				database.execSql("delete from CacheFile where path like '"+escapedPath+"%'");
			} else {
				database.deleteCache(node.path);
			}
		}
	}
}
