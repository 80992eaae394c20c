package com.lanrorio.sharedviewer;

import android.view.View;

class FolderLoadDoneTask implements Runnable {
    final FolderLoadTask task;

    FolderLoadDoneTask(FolderLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread once listing and repository writes are done. The folder takes the
        // new list here, before its thumbnails are queued and the list is told of the change.
        task.folder.items = task.items;
        task.activity.loadingText.setVisibility(View.GONE);
        task.activity.queueThumbnails();
        task.activity.fileListAdapter.notifyDataSetChanged();
    }
}
