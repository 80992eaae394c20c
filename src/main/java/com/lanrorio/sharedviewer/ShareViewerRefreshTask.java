/*
 * Pending content-list refresh: it clears the refreshScheduled flag, then notifies the content
 * adapter that its data changed.
 */
package com.lanrorio.sharedviewer;

class ShareViewerRefreshTask implements Runnable {
    final ShareViewerActivity activity;

    ShareViewerRefreshTask(ShareViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshScheduled.set(false);
        activity.contentAdapter.notifyDataSetChanged();
    }
}
