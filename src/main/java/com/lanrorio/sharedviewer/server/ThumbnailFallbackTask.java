/*
 * Runs on the thumbnail looper after a photo download. It decodes the downloaded file to at most
 * 640 units, compresses it to JPEG at quality 80, replaces the node's cache entry and reports
 * completion. The downloaded file is left in place; it is deleted only if decoding throws.
 */
package com.lanrorio.sharedviewer.server;

import android.graphics.Bitmap;

import com.lanrorio.framework.util.BitmapLoader;
import com.lanrorio.sharedviewer.ServerActivity;
import com.lanrorio.sharedviewer.media.CacheFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

class ThumbnailFallbackTask implements Runnable{
	final MediaLoader loader;
	final LoadTask task;
	final File tempFile;
	
	ThumbnailFallbackTask(MediaLoader loader,LoadTask task,File file){
		this.loader=loader;
		this.task=task;
		this.tempFile=file;
	}

	@Override
	public void run() {
		CacheFile entry = new CacheFile();
		entry.path = task.node.path;
		String ext="";
		try{
			// The extension is the text after the last dot. For example, "/a/b.jpg" gives "jpg"; a
			// path with no dot yields the whole path.
			int dot=task.node.path.lastIndexOf('.');
			ext=task.node.path.substring(dot+1);
		}catch(Exception e){}
		
		Bitmap image=null;
		
		try {
			image = BitmapLoader.decodeFileAs(loader.context,ServerActivity.displayMetrics,tempFile,ext,640.0F);
		} catch (IOException e) {
			e.printStackTrace();
			// Deleting the file here makes the exists check below return without touching the
			// cache or reporting progress.
			tempFile.delete();
		}
		
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			image.recycle();
			entry.data = baos.toByteArray();
		} else if(!tempFile.exists()) return;
		
		// The old entry is removed first so the new one replaces it.
		loader.cacheStore.deleteCache(task.node.path);
		loader.cacheStore.saveCache(entry);
		
		if (loader.progressListener != null){
			loader.progressListener.onProgress(task.node, 1.0f);
		}
	}
	
}
