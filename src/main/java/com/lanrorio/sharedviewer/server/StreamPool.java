/*
 * Caps open read cursors for one remote file at eight, closing the oldest when a new one is
 * opened, and lets callers reuse a cursor that sits just before a requested offset.
 */
package com.lanrorio.sharedviewer.server;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class StreamPool {
	Queue streams=new LinkedList();
	RemoteSource source;
	String path;
	long fileSize;
	public StreamPool(RemoteSource source, String path, long fileSize) {
		this.source=source;
		this.path=path;
		this.fileSize=fileSize;
	}

	public synchronized StreamItem openStream(long pos) { 
		if(streams.size()>=8) {
			StreamItem item=(StreamItem) streams.poll();
			item.close();
		}
		StreamItem item=new StreamItem(this, pos);
		streams.add(item);
		return item;
	}
	
	public synchronized StreamItem findStream(long pos) {
		Iterator i=streams.iterator();
		while(i.hasNext()) {
			StreamItem item=(StreamItem) i.next();
			// Accepts a cursor at most 500,000 bytes behind pos; for pos 1,200,000 positions
			// 700,000 to 1,200,000 match, and the earliest opened one wins.
			if(item.position<=pos && item.position>=pos-500*1000) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Drops cursors without closing them; closeAll closes them first.
	 */
	public synchronized void clear() {
		streams.clear();
	}
	
	public synchronized void closeAll() {
		for(StreamItem item:(Queue<StreamItem>)streams) {
			item.close();
		}
		clear();
	}
}
