/*
 * A controller for ThumbnailService that exists once per process and is created on the first
 * getInstance call. It names that service class for VideoServiceController and keeps its start
 * count in its own static counter behind synchronized methods.
 */
package com.lanrorio.sharedviewer.video;

import android.content.Context;

public class ThumbnailManager extends VideoServiceController {
	
	/**
	 * A lazy singleton shared through getInstance.
	 */
	private static ThumbnailManager instance;	
	private static int counter = 0;


	public static ThumbnailManager getInstance(Context context) {
		if(instance == null) {
			instance = new ThumbnailManager(context);
		}
		return instance;
	}

	private ThumbnailManager(Context context) {
		super(context);
		serviceClassName = ThumbnailService.class.getName();
	}
	
	@Override
	synchronized public int getStartCount() {
		return counter;
	}
	
	@Override
	synchronized public int incrementStartCount() {
		return ++counter;
	}
}
