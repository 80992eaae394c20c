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
			database.delete(node);
			if(!node.isMedia) {
				// the path is a parameter, its '%' and '_' (URL-encoded paths have '%') escaped
				// with '\' so that only its own descendants match
				String escapedPath=node.path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
				database.execSql("delete from FileNode where path like ? escape '\\'", escapedPath+"%");
				database.execSql("delete from CacheFile where path like ? escape '\\'", escapedPath+"%");
			} else {
				database.deleteCache(node.path);
			}
		}
	}
}
