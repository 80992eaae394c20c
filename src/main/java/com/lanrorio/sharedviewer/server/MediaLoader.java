/*
 * Process-wide loader that queues thumbnail and download tasks for media nodes and runs them on a
 * fixed set of worker slots. Requests such as loadNode, scheduleLoad, scheduleCancel and
 * scheduleShutdown are posted to a minimum-priority task looper. As a result updateTasks,
 * cancelAll and shutdown run there in order, while their synchronized bodies guard pendingTasks.
 * dispatch sorts pending tasks by priority, gives free slots to waiting tasks and cancels
 * lower-priority running ones to make room. saveThumbnail and saveDownload copy a stream into a
 * temporary file and rename it when complete. Photo results are then posted to a second looper for
 * decoding into cache entries.
 */
package com.lanrorio.sharedviewer.server;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.ServerActivity;
import com.lanrorio.sharedviewer.media.CacheFile;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.media.MediaType;
import com.lanrorio.sharedviewer.video.ThumbnailManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaLoader{
	/**
	 * Replaced by each init call; getInstance returns null until the first one.
	 */
	private static MediaLoader instance = null;
	
	Context context;
	MediaDatabase cacheStore;

	Looper taskLooper;
	Handler taskHandler;

	Looper thumbLooper;
	Handler thumbHandler;
	
	ProgressListener progressListener;
	
	/**
	 * Overwritten by the constructor with the value passed to init.
	 */
	int maxWorkers = 5;
	/**
	 * One LoadWorker per slot; dispatch treats a slot as free when its worker's task field is
	 * null.
	 */
	List workerSlots = new ArrayList();
	/**
	 * Holds both waiting and running tasks; a task leaves it only through finishTask, cancelAll,
	 * shutdown or replacement in dispatch.
	 */
	List pendingTasks = new ArrayList();
	MediaServer server;

	/**
	 * Also serves as the monitor for the WorkerThread start handshake, so thumbHandler is set by
	 * the time the constructor returns.
	 */
	Thread thumbnailThread = new WorkerThread(this);
	
	private MediaLoader(Context context, MediaServer server,int maxWorkers) {
		this.context = context;
		this.server = server;
		this.maxWorkers=maxWorkers;
		this.cacheStore = ServerActivity.smbSession.getCacheStore();
		
		for (int i = 0; i < maxWorkers; i++) {
			workerSlots.add(new LoadWorker(this));
		}
		
		new File("/sdcard/.sharedviewer/tmp/thumbnail").mkdirs();
		new File("/sdcard/.sharedviewer/tmp/download").mkdirs();
		
		// Files left in either directory are deleted, so each thumbnail and download is written
		// into an empty directory.
		for(File f: new File("/sdcard/.sharedviewer/tmp/thumbnail").listFiles()){
			f.delete();
		}
		for(File f: new File("/sdcard/.sharedviewer/tmp/download").listFiles()){
			f.delete();
		}
		
		// Unlike thumbnailThread, this start does not block, so taskHandler may still be null for
		// a moment and schedule calls made then are dropped.
		new PriorityLooperThread(this).start();
		thumbnailThread.start();
	}
	
	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public static MediaLoader getInstance() {
		return instance;
	}

	/**
	 * The old instance's shutdown is only posted to its own task looper, so it runs later on that
	 * thread while the new instance is already in use.
	 */
	public static void init(Context context, MediaServer server,int maxWorkers) {
		if (instance != null)
			instance.scheduleShutdown();
		instance = new MediaLoader(context, server,maxWorkers);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	void saveThumbnail(LoadTask task, StreamSource stream, ThumbnailManager manager) throws IOException, InterruptedException  {
		// Photos are copied to a "_tmp" file named by the md5 of the node path and renamed only
		// when complete, then decoded on the thumbnail looper. Movies and music fetch a bundle and
		// save metadata and thumbnail bytes directly.
		if (task.node.type == MediaType.Photo) {
			String localId = DeviceUtil.md5(task.node.path);
			File file = new File("/sdcard/.sharedviewer/tmp/thumbnail/" + localId+"_tmp");
			
			try{
    			int totalSize = (int) stream.getLength();
    			byte[] buffer = new byte[131072];
    			
    			int bytesRead =0;
    			int read = 0;
    			
    			file.createNewFile();
    			FileOutputStream fos = new FileOutputStream(file);
    			InputStream is = stream.openStream();
    			// Each read asks for at most the remaining bytes. For example, a 300000-byte
    			// stream is read as 131072, 131072 and then 37856 bytes. The loop also stops as
    			// soon as the task is cancelled.
    			while (totalSize - bytesRead > 0 && !task.cancelled) {
    				read = is.read(buffer, 0,
    						Math.min(totalSize - bytesRead, buffer.length));
    				if (read == -1) {
    					break;
    				}
    				bytesRead += read;
    				fos.write(buffer, 0, read);
    			}
    			fos.close();
    			
    			// A cancelled task or an early end of stream leaves bytesRead short, so the
    			// partial file is removed and no thumbnail task is posted.
    			if(bytesRead!=totalSize){
    				file.delete();
    				return;
    			}
    			else{
    				file.renameTo(new File("/sdcard/.sharedviewer/tmp/thumbnail/" + localId));
    				File tmp=new File("/sdcard/.sharedviewer/tmp/thumbnail/" + localId);
    				thumbHandler.post(new ThumbnailTask(this,task,tmp));
    				return;
    			}
	    	}catch(Exception e){
	    		file.delete();
	    		throw e;
	    	}
		} else if (task.node.type == MediaType.Movie) {
			CacheFile cacheEntry = new CacheFile();
			cacheEntry.path = task.node.path;
			
			Bundle result = manager.fetchBundle(server,task.node);

			// When no bundle comes back, an entry with no thumbnail data is still saved below,
			// provided the task is still running.
			if (result != null) {
				task.node.duration=result.getLong("duration");
				cacheStore.saveNode(task.node);
				cacheEntry.data = result.getByteArray("thumbnail");
			}
			// The cache entry and the final progress are written only while task.running is still
			// set.
			if(task.running){
				cacheStore.saveCache(cacheEntry);
				if (progressListener != null)
					progressListener.onProgress(task.node, 1.0f);
			}
		}else if (task.node.type == MediaType.Music){
			CacheFile cacheEntry = new CacheFile();
			cacheEntry.path = task.node.path;
			
			Bundle result = manager.fetchBundle(server,task.node);

			if (result != null) {
				task.node.duration=result.getLong("duration");
				task.node.title=result.getString("title");
				task.node.artist=result.getString("artist");
				cacheStore.saveNode(task.node);
				cacheEntry.data = result.getByteArray("thumbnail");
			}
			if(task.running){
				cacheStore.saveCache(cacheEntry);
				if (progressListener != null)
					progressListener.onProgress(task.node, 1.0f);
			}
		}
	}
	
	/**
	 * Like the photo branch of saveThumbnail, but with long sizes, no cancel check, and progress
	 * reported after every chunk.
	 */
	void saveDownload(LoadTask task, StreamSource stream) throws IOException{
		String localId = DeviceUtil.md5(task.node.path);
		File file = new File("/sdcard/.sharedviewer/tmp/download/" + localId+"_tmp");
		
		try{
			long totalSize = stream.getLength();
			byte[] buffer = new byte[131072];
			
			long bytesTotal = 0;
			int bytesRead = 0;
			
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = stream.openStream();
			// Ends at the declared length or at end of stream, whichever comes first.
			while (totalSize - bytesTotal > 0) {
				bytesRead = is.read(buffer, 0,
						(int) Math.min(totalSize - bytesTotal, buffer.length));
				if (bytesRead == -1) break;
				
				bytesTotal += bytesRead;
				fos.write(buffer, 0, bytesRead);
				
				// The value 1.0 is held back here so that completion is reported once, after the
				// rename. For example, with a 262144-byte file, 0.5 is reported after the first
				// chunk and the 1.0 after the second chunk is skipped.
				float p = (float) bytesTotal / totalSize;
				if (progressListener != null && p!=1.0f)
					progressListener.onProgress(task.node, p);
			}
			fos.close();
			
			if(bytesTotal!=totalSize){
				file.delete();
				return;
			}
			else{
				file.renameTo(new File("/sdcard/.sharedviewer/tmp/download/" + localId));
				File tmp=new File("/sdcard/.sharedviewer/tmp/download/" + localId);
				boolean queued=false;
				if(PreferenceHelper.getBoolean("pref_show_thumbnail", true)){
					CacheFile entry=cacheStore.findCache(task.node.path);
					// When a downloaded photo has no cached thumbnail data, ThumbnailFallbackTask
					// builds one from the download and reports 1.0 itself, so queued suppresses
					// the report below.
					if(task.node.type==MediaType.Photo&&(entry==null||entry.data==null)){
						queued=true;
						thumbHandler.post(new ThumbnailFallbackTask(this,task,tmp));
					}
				}
				if(!queued&&progressListener!=null)
					progressListener.onProgress(task.node, 1.0f);
				
				return;
			}
		}catch(Exception e){
			file.delete();
			throw e;
		}
	}

	public void loadNode(FileNode node, LoadType mode) {
		List entries = new ArrayList();
		entries.add(node);

		scheduleLoad(entries, mode);
	}

	public void scheduleLoad(List nodes, LoadType mode) {
		// With thumbnails turned off in preferences, thumbnail requests are dropped entirely;
		// downloads still go through.
		if (!PreferenceHelper.getBoolean("pref_show_thumbnail",true)&&mode == LoadType.Thumbnail)
			return;
		if (taskHandler != null)
			taskHandler.post(new RefreshTask(this,nodes,mode));
	}

	/**
	 * Runs on the task looper through RefreshTask. Nodes that already have a pending task of the
	 * same mode only get its priority refreshed, so repeated requests never queue a second task
	 * for one path and mode.
	 */
	public synchronized void updateTasks(List nodes, LoadType mode) {
		List pendingNodes = new ArrayList();
		pendingNodes.addAll(nodes);

		Map existingTasks = new HashMap();
		for (Iterator it = pendingTasks.iterator(); it.hasNext();) {
			LoadTask task = (LoadTask) it.next();
			// keyed by path and type, so a pending thumbnail leaves a download of its file to be
			// queued
			existingTasks.put(task.node.path + task.type, task);
		}
		for (Iterator it = pendingNodes.iterator(); it.hasNext();) {
			FileNode node = (FileNode) it.next();
			// Nodes that already have a cache entry need no thumbnail work.
			if (mode == LoadType.Thumbnail && cacheStore.hasCache(node.path))
				continue;

			LoadTask task = new LoadTask(this, node, mode);
			LoadTask existing = (LoadTask) existingTasks.get(node.path + mode);
			if (existing != null)
				existing.priority = task.priority;
			else
				pendingTasks.add(task);
		}

		dispatch();
	}

	/**
	 * Reports 1.0 only on success; a failed task just leaves the queue.
	 */
	public synchronized void finishTask(LoadTask task, boolean success) {
		pendingTasks.remove(task);
		task.cancel();
		if (progressListener != null && success)
			progressListener.onProgress(task.node,1.0f);
	}

	public synchronized void dispatch() {
		// TaskComparator sorts the highest priority first, so free slots go to the most urgent
		// tasks.
		Collections.sort(pendingTasks, new TaskComparator(this));

		List workings=new ArrayList();
		// The loop walks a copy because the preemption branch replaces entries in pendingTasks.
		workings.addAll(pendingTasks);
		
		for(int i=0;i<workings.size();i++){
			LoadTask task=(LoadTask)workings.get(i);
			
			if (!task.running) {
				LoadWorker worker = null;
				for (Iterator iIter = workerSlots.iterator(); iIter.hasNext();) {
					worker = (LoadWorker) iIter.next();
					if (worker.task == null)
						break;
					else
						worker = null;
				}
	
				if (worker != null) {
					task.setWorker(worker);
					// marked now, before its worker runs it, so a later dispatch leaves it there
					task.running = true;
				} else {
					// no free worker: cancel the first running task of lower priority
					for (Iterator iIter = workerSlots.iterator(); iIter
							.hasNext();) {
						worker = (LoadWorker) iIter.next();
						LoadTask lower = worker.task;
						if (lower != null
								&& lower.priority < task.priority) {
							lower.cancel();
							// a cancelled task no longer runs: a new one for its node waits instead
							int index = pendingTasks.indexOf(lower);
							if (index != -1)
								pendingTasks.set(index, new LoadTask(this, lower.node, lower.type));
							break;
						}
					}
				}
			}
		}
	}

	public void scheduleCancel() {
		if (taskHandler != null)
			taskHandler.post(new ClearTask(this));
	}

	/**
	 * pendingTasks is emptied before the cancels, and the copy lets each removed task still be
	 * cancelled.
	 */
	public synchronized void cancelAll() {
		List tasks = new ArrayList();
		tasks.addAll(pendingTasks);
		
		pendingTasks.clear();
		
		for (Iterator iIter = tasks.iterator(); iIter.hasNext();) {
			LoadTask task = (LoadTask) iIter.next();
			task.cancel();
		}
	}

	public void scheduleShutdown() {
		if (taskHandler != null)
			taskHandler.post(new ShutdownTask(this));
	}

	/**
	 * Runs on the task looper through ShutdownTask. Quitting taskLooper ends that thread after
	 * this message, so later posts to taskHandler are not run.
	 */
	public synchronized void shutdown() {
		for (Iterator iIter = workerSlots.iterator(); iIter.hasNext();) {
			LoadWorker worker = (LoadWorker) iIter.next();
			worker.shutdown();
		}

		pendingTasks.clear();

		setProgressListener(null);

		if (taskLooper != null)
			taskLooper.quit();
		if (thumbLooper != null)
			thumbLooper.quit();
	}
}
