/*
 * Deferred path-bar action that calls exitDirectory with the folder held by the click listener it
 * was built from.
 */
package com.lanrorio.sharedviewer;

class DelayedOpenTask implements Runnable {
    final PathClickListener clickListener;

    DelayedOpenTask(PathClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.activity.exitDirectory(clickListener.folder);
    }
}
