/*
 * Pending list refresh for the file explorer: it clears the refreshPending flag, then tells the
 * file list adapter that its data changed.
 */
package com.lanrorio.sharedviewer;

class FileExplorerRefreshTask implements Runnable {
    final FileExplorerActivity activity;

    FileExplorerRefreshTask(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPending.set(false);
        activity.fileListAdapter.notifyDataSetChanged();
    }
}
