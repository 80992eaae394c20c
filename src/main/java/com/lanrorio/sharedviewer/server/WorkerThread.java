package com.lanrorio.sharedviewer.server;

import android.os.Handler;
import android.os.Looper;

class WorkerThread extends Thread {
	final MediaLoader loader;
	
	WorkerThread(MediaLoader loader){
		this.loader=loader;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		
		loader.thumbLooper=Looper.myLooper();
		loader.thumbHandler=new Handler(loader.thumbLooper);
		
		synchronized(loader.thumbnailThread){
			loader.thumbnailThread.notify();
		}
		
		Looper.loop();
	}

	// blocks until the looper and its handler are ready; started while holding the monitor, so
	// run's notify cannot come before the wait
	@Override
	public void start() {
		synchronized(loader.thumbnailThread){
			super.start();
			try {
				loader.thumbnailThread.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
