/*
 * Opens one database per saved server, holding FileNode and CacheFile rows, and wraps the base
 * manager's calls for them. Batch changes go through the insert, update and delete task runnables
 * inside runInTransaction, while single-row calls go straight to the base class. Failures of open,
 * query, find and exists are printed and turned into null or false instead of thrown.
 */
package com.lanrorio.sharedviewer.media;

import android.content.Context;

import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.framework.database.DatabaseManager;
import com.lanrorio.sharedviewer.config.ServerInfo;

import java.util.List;

public class MediaDatabase extends  DatabaseManager {
	public MediaDatabase(Context context,ServerInfo server) {
		super(context);
		this.registerEntities(new String[] {FileNode.class.getName(), CacheFile.class.getName()});
		
		// The file name depends only on the server's name and path, so two entries with the same
		// name and path share one database.
		String id=DeviceUtil.md5("h:"+server.name+",u:"+server.path)+".db";
		
		try {
			this.open(id, 11);
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null, not an empty list, when the query throws.
	 */
	public List queryNodes(String where, String[] params) {
		List result=null;
		try {
			result=query(FileNode.class,false, null, where, params, null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
		
	}
	
	public void deleteNodes(List nodes) {
		this.runInTransaction(new DeleteTask(this, nodes));
	}
	
	public void insertNodes(List nodes) {
		this.runInTransaction(new InsertTask(this, nodes));
	}
	
	public void saveNode(FileNode node) {
		update(node);
	}
	
	/**
	 * Runs UpdateTask, which also drops each node's cached bytes.
	 */
	public void updateNodes(List nodes) {
		this.runInTransaction(new UpdateTask(this, nodes));
	}
	
	public void saveCache(CacheFile cache) {
		insert(cache);
	}
	
	public CacheFile findCache(String path) {
		CacheFile result=null;
		try {
			result=(CacheFile) find(CacheFile.class, path);
		} catch (Exception e)  {
			e.printStackTrace();
		}
		return result;
	}
	
	public void deleteCache(String path) {
		CacheFile cache=new CacheFile();
		cache.path=path;
		delete(cache);
	}
	
	
	/**
	 * Returns false both when no row exists and when the check throws.
	 */
	public boolean hasCache (String path) {
		boolean result=false;
		try {
			result=exists(CacheFile.class, path);
		} catch (Exception e)  {
			e.printStackTrace();
		}
		return result;
		
	}
}
