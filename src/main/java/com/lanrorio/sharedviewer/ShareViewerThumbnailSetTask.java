/*
 * UI-thread step that sets the decoded thumbnail only while the row view's tag still equals the
 * requested position, so a view recycled for another row is left unchanged.
 */
package com.lanrorio.sharedviewer;

import android.widget.ImageView;

class ShareViewerThumbnailSetTask implements Runnable {
    final ShareViewerThumbnailLoadTask task;

    ShareViewerThumbnailSetTask(ShareViewerThumbnailLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.node.thumbnail != null && task.view.getTag().equals(task.position)) {
            ((ImageView)task.view.findViewById(R.id.thumbnail)).setImageBitmap(task.node.thumbnail);
        }
    }
}
