/*
 * Low-priority thread, started by its own constructor, that runs one LoadTask at a time; when idle
 * it starts a DispatchThread and waits until setTask hands it the next task.
 */
package com.lanrorio.sharedviewer.server;

class LoadWorker extends Thread {
	final MediaLoader host;
    public LoadWorker(final MediaLoader host) {
    	this.host=host;
    	start();
    }
    
    boolean stopped=false;
    public void shutdown() {
    	stopped=true;
    	
    	if(task!=null) {
    		task.cancel();
    	}
    	interrupt();
    }
    
    LoadTask task;
    public synchronized void setTask(LoadTask task) {
    	this.task=task;
    	notify();
    }
    
    @Override
    public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
    	while(!stopped) {
    		synchronized (this) {
				try {
					if(task==null) {
						// The dispatch thread is started while this lock is held, so a setTask
						// from it waits until wait() releases the lock and its notify is not lost.
						new DispatchThread(this).start();
						wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Loops back to recheck stopped, so shutdown's interrupt ends the thread.
					continue;
				}
			}
    		task.execute();
    		task=null;
    	}
    }
}
