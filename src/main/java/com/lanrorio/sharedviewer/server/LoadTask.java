/*
 * Represents one thumbnail or download job for a FileNode, run on a LoadWorker thread and reported
 * back to its MediaLoader through finishTask. execute opens the stream under the task's lock, then
 * transfers outside the lock, so cancel can close the stream and stop the thumbnail grab in the
 * meantime. A cancel before execute skips the job without calling finishTask.
 */
package com.lanrorio.sharedviewer.server;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.video.ThumbnailManager;

import java.io.InterruptedIOException;

class LoadTask  {
	final MediaLoader host;
	public LoadTask(final MediaLoader host, FileNode node, LoadType type) {
		this.host=host;
		priority=1;
		failCount=0;
		this.running=false;
		this.cancelled=false;
		this.startCount=0;
		
		this.node=node;
		this.priority=node.downloadPriority;
		this.type=type;
	}

	FileNode node;
	LoadType type;
	int priority;
	int failCount;
	boolean running;
	boolean cancelled;
	LoadWorker worker;
	/**
	 * Also gives the task to the worker, which wakes it from its wait.
	 */
	public void setWorker(LoadWorker worker) {
		this.worker=worker;
		worker.setTask(this);
	}
	
	ThumbnailManager grabber;
	int startCount;
	StreamSource source;
	/**
	 * On success, on an InterruptedIOException, or on the third failure the task is finished;
	 * after a first or second failure finishTask is not called.
	 */
	public void execute() {
		synchronized (this) {
			if(cancelled) {
				return;
			}
			
			running=true;
			try {
				this.source=this.host.server.openResponse(this.node.path);
				if(type==LoadType.Thumbnail) {
					this.grabber=ThumbnailManager.getInstance(this.host.context);
					this.startCount=grabber.incrementStartCount();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		
		try {
			if(type==LoadType.Thumbnail) {
				// If opening failed above, source stays null and is still passed on.
				host.saveThumbnail(this, source, grabber);
			} else if(type==LoadType.Download) {
				host.saveDownload(this, source);
			}
			this.host.finishTask(this, false);
		} catch(Exception ex) {
			ex.printStackTrace();
			
			if(ex instanceof InterruptedIOException) {
				this.host.finishTask(this, false);
			} else {
				this.failCount++;
				if(this.failCount>=3) {
					this.host.finishTask(this, false);
				}
			}
		}
		
		this.running=false;
	}

	public void cancel() {
		synchronized (this) {
			this.cancelled=true;
			this.running=false;
			
			try  {
				if(this.source!=null) {
					this.source.close();
					this.source=null;
				}
				if(this.grabber!=null) {
					// Passes the start count that incrementStartCount returned in execute().
					this.grabber.stopGetThumbnail(this.startCount);
					this.grabber=null;
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
