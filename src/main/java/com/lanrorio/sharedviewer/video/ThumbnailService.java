/*
 * Runs the video service on the backup port at minimum thread priority, with no foreground
 * notification.
 */
package com.lanrorio.sharedviewer.video;

import com.lanrorio.sharedviewer.server.MediaServer;

public class ThumbnailService extends VideoService {

	public ThumbnailService() {
		super();
		servingPort = MediaServer.backupPort;
		priority = Thread.MIN_PRIORITY;
		foreground = false;
	}
	
}
