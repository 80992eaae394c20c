/*
 * Runs the loader's task looper on a minimum-priority thread and publishes its Looper and Handler
 * to the loader. Posted RefreshTask, ClearTask and ShutdownTask runnables therefore execute here,
 * one at a time, in order.
 */
package com.lanrorio.sharedviewer.server;

import android.os.Handler;
import android.os.Looper;

class PriorityLooperThread extends Thread {
	final MediaLoader loader;
	
	PriorityLooperThread(MediaLoader loader){
		this.loader=loader;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Looper.prepare();
		
		loader.taskLooper=Looper.myLooper();
		loader.taskHandler=new Handler(loader.taskLooper);
		
		Looper.loop();
	}

}
