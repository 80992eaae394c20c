/*
 * An Android Service that connects to a remote share through a local MediaServer and reads one
 * file's metadata once login succeeds. Calls run in this order: onBind returns the binder, the
 * client calls connect, the source logs in, onLoginResult runs extractMetadata, and extracted is
 * set. Movies yield a duration and a JPEG frame; music yields a duration, a title, an artist and
 * an embedded picture. The Bundle is kept in result for getMetadata. Subclasses change port,
 * priority and foreground mode in their constructors.
 */
package com.lanrorio.sharedviewer.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaType;
import com.lanrorio.sharedviewer.server.LoginListener;
import com.lanrorio.sharedviewer.server.MediaServer;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

@SuppressLint("NewApi")
public class VideoService extends Service implements LoginListener {

	static final String TAG = VideoService.class.getSimpleName();
    MediaServer source;
    Bundle result;
    String filePath;
    boolean extracted = false;
    boolean autoExtract = false;
    boolean foreground = false;
    Thread.UncaughtExceptionHandler defaultHandler;
    int servingPort = MediaServer.defaultPort;
    int priority = Thread.NORM_PRIORITY;
    MediaMetadataRetriever retriever;
    private final VideoServiceStub binder = new VideoBinder(this);

	public VideoService() {
		super();
		// A subclass constructor runs after this one, so ThumbnailService's false wins before
		// onCreate reads it.
		foreground = true;
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG, "VideoService.onCreate");
		super.onCreate();
        
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed for the whole process; the previous handler is kept in defaultHandler.
        Thread.setDefaultUncaughtExceptionHandler(new PrintingExceptionHandler(this));
        if(foreground) {
        	// Foreground notification id 1 with an empty Notification.
        	startForeground(1, new Notification());
        }
	}
	
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    
    @TargetApi(10)
	void extractMetadata() {
		
	    	// Lowers the priority of the thread that delivered the login callback, since
	    	// extraction runs on it.
	    	Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    		retriever = new MediaMetadataRetriever();
			FileNode node = new FileNode();
			node.path = filePath;
			// The file is read through the local MediaServer's URL, not directly from the share.
			String url = source.getServingUrl(node);
			Log.d(TAG, this.getClass().getSimpleName() + ", url=" + url);
			
				try {
					if(Build.VERSION.SDK_INT >= 14) {
						// API 14 and later take the overload with an empty header map.
						retriever.setDataSource(url, new HashMap());
					} else {
						retriever.setDataSource(url);
					}
				} catch(Exception e) {
					Log.d("", this.getClass().getSimpleName() + ", e.msg=" + e.getMessage());
					// On failure result is left as it was, yet onLoginResult still sets extracted,
					// so getMetadata then returns the old Bundle, or null on a first run.
					try { retriever.release(); } catch (java.io.IOException e2) { e2.printStackTrace(); }
					return;
				}
			// A file without a duration key gets 0.
			String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long duration = durationText != null ? Long.valueOf(durationText) : 0;
			
			MediaType mediaType = FileNode.whatTypeIs(node);
			Log.d(TAG, this.getClass().getSimpleName() + ", type=" + mediaType);
			
			String title = null;
			String artist = null;
			Bitmap bitmap = null;
			byte[] thumbnail = null;
			if(mediaType == MediaType.Movie) {
				// take the frame from the middle of the video, in microseconds
				long frameTime = (duration / 2) * 1000;
				// For a 120000 ms video, frameTime is 60000 × 1000 = 60000000 µs, the one-minute
				// mark.
				bitmap = retriever.getFrameAtTime(frameTime);
				Log.d(TAG, this.getClass().getSimpleName() + ", bitmap=" + bitmap);
				if(bitmap != null) {
			    	ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			    	// Compressed to JPEG at quality 80 before the bitmap is recycled; only the
			    	// bytes are kept.
			    	bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
					bitmap.recycle();
					thumbnail = outStream.toByteArray();
				}
			} else if(mediaType == MediaType.Music) {
				title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
				thumbnail = retriever.getEmbeddedPicture();
			}
			
			try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
			// All four keys are written even when null, for example thumbnail for music with no
			// embedded picture.
			Bundle data = new Bundle();
			data.putLong("duration", duration);
			data.putString("title", title);
			data.putString("artist", artist);
			data.putByteArray("thumbnail", thumbnail);
			
			Log.d(TAG, "duration=" + duration + ", title=" + title + ", artist=" + artist);
			
			// result is assigned only after the Bundle is filled.
			result = data;
	}

    @TargetApi(10)
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, getClass().getSimpleName() + ", onDestroy");
		if(source != null) {
			source.shutdown();
		}
		if(foreground) {
			stopForeground(true);
		}
		// Ends the whole process after the source is shut down.
		System.exit(0);
	}
    
	@Override
	public void onLoginResult(Boolean success) {
		if(success) {
			Log.d(TAG, getClass().getSimpleName() + ", login success");

			// Extraction runs on the callback thread before extracted is set; a failed login
			// leaves extracted false.
			if(autoExtract) {
				extractMetadata();
				extracted = true;
			}
		}
	}
}
