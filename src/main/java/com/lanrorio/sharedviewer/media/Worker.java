package com.lanrorio.sharedviewer.media;

import android.util.Log;

import java.util.List;

/**
 * One fetch at a time. busy marks a task as held from assign until after the listener callback.
 */
class Worker extends Thread {

  final MediaScanner scanner; 
  WorkerPool pool;
  boolean busy = false;
  /**
   * Starts true and stays true until start runs. The pool treats a worker that has ended the same
   * way.
   */
  boolean stopped = true;
  FileNode task = null;
  
  public Worker(MediaScanner scanner, WorkerPool pool) {
  	this.scanner = scanner;
    this.pool = pool;
  }
  
  /**
   * The task and busy are set under the monitor before notify, so the waiting loop sees busy and
   * picks up the task.
   */
  public void assign(FileNode task) {
    synchronized (this) {
      this.task = task;
      busy = true;
      notify();
    }
  }
  
  /**
   * The interrupt wakes a waiting worker. The loop then sees stopped and exits.
   */
  public void terminate() {
    stopped = true;
    interrupt();
  }
  
  @Override
  public void start() {
    stopped = false;
    super.start();
  }
  
  @Override
  public void run() {
    while(!stopped) {
      if(task == null) {
        synchronized(this) {
          try {
            // an idle worker ends after 30 seconds without work
            // an assign made since the check above has already notified
            if(!busy)
              wait(1000 * 30);
            // If busy is false here, the wait ended with no assignment. The worker then ends and
            // dispatch replaces it.
            if(busy) {
              continue;
            } else {
              stopped = true;
              return;
            }
          } catch(Exception e) {
            e.printStackTrace();
          }
          continue;
        }
      }
      List files = null;
      if(pool.listener != null) {
      	try {
          // Any fetch exception leaves files null, and onNodesLoaded still gets called.
          files = scanner.online ? scanner.fetchFromServer(task) : scanner.fetchFromDatabase(task);
      	} catch(Exception e) {
      		Log.d("", "error, file node="+task.path);
      		e.printStackTrace();
      	}
      	// A terminated worker skips the callback so nothing touches the closed database.
      	if(stopped) {
      		return;
      	}
      }
      // busy is cleared under the scanner's lock (onNodesLoaded's), so the next worker's
      // last-worker check never counts this one as still busy
      synchronized(scanner) {
        if(pool.listener != null)
          pool.listener.onNodesLoaded(task, files);
        task = null;
        busy = false;
      }
      pool.dispatch();
    }
    stopped = true;
  }
}
