/*
 * Runs on the thumbnail looper for a photo saved by saveThumbnail. It decodes the file, stores it
 * in the node's cache entry as a JPEG at quality 80, deletes the file and reports completion.
 */
package com.lanrorio.sharedviewer.server;

import android.graphics.Bitmap;

import com.lanrorio.framework.util.BitmapLoader;
import com.lanrorio.sharedviewer.ServerActivity;
import com.lanrorio.sharedviewer.media.CacheFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

class ThumbnailTask implements Runnable {
	final MediaLoader loader;
	final LoadTask task;
	final File thumbFile;
	
	ThumbnailTask(MediaLoader loader,LoadTask task,File file){
		this.loader=loader;
		this.task=task;
		this.thumbFile=file;
	}

	@Override
	public void run() {
		CacheFile entry = new CacheFile();
		entry.path = task.node.path;
		String ext="";
		try{
			// Extension after the last dot, passed to the decoder; with no dot the whole path is
			// used.
			int dot=task.node.path.lastIndexOf('.');
			ext=task.node.path.substring(dot+1);
		}catch(Exception e){}
		
		Bitmap image=null;
		
		try {
			image = BitmapLoader.decodeFileAs(loader.context,ServerActivity.displayMetrics,thumbFile,ext,640.0F);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (image != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
			image.recycle();
			entry.data = baos.toByteArray();
		} else if(!thumbFile.exists())
			return;
		
		loader.cacheStore.saveCache(entry);
		// The file is removed only after its entry is saved.
		thumbFile.delete();
		if (loader.progressListener != null)
			loader.progressListener.onProgress(task.node, 1.0f);
	}
}
