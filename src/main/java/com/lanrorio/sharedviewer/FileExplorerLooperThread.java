package com.lanrorio.sharedviewer;

import android.os.Handler;
import android.os.Looper;

/**
 * Worker thread with its own Looper. The thumbnail load tasks are posted to its Handler.
 */
class FileExplorerLooperThread extends Thread {
    final FileExplorerActivity activity;

    FileExplorerLooperThread(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Looper.prepare();
        activity.workerLooper = Looper.myLooper();
        activity.workerHandler = new Handler(activity.workerLooper);
        // The notify comes after workerHandler is assigned, which is the point start() waits for.
        synchronized (activity.lock) {
            activity.lock.notify();
        }
        Looper.loop();
    }

    @Override
    public void start() {
        super.start();
        synchronized (this.activity.lock) {
            try {
                // If interrupted, the wait ends early and is only logged. start() may then return
                // before workerHandler is set. The loop covers a notify sent before the wait.
                while (this.activity.workerHandler == null)
                    this.activity.lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
