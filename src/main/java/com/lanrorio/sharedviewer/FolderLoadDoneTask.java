package com.lanrorio.sharedviewer;

import android.view.View;

class FolderLoadDoneTask implements Runnable {
    final FolderLoadTask task;

    FolderLoadDoneTask(FolderLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread once listing and repository writes are done.
        task.activity.loadingText.setVisibility(View.GONE);
        task.activity.queueThumbnails();
        task.activity.fileListAdapter.notifyDataSetChanged();
    }
}
