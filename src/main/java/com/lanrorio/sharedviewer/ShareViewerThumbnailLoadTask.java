/*
 * Worker-thread task that looks up the cached thumbnail bytes for one category item by path in the
 * media repository and decodes them at size 150 into the node's thumbnail field. It then posts a
 * ShareViewerThumbnailSetTask to place the image on the UI thread. When no cache entry exists,
 * nothing is posted.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

import com.lanrorio.framework.util.BitmapLoader;
import com.lanrorio.sharedviewer.media.CacheFile;
import com.lanrorio.sharedviewer.media.FileNode;

class ShareViewerThumbnailLoadTask implements Runnable {
    final ShareViewerAdapter adapter;
    final FileNode node;
    final View view;
    final int position;

    ShareViewerThumbnailLoadTask(ShareViewerAdapter adapter, FileNode node, View view, int position) {
        this.adapter = adapter;
        this.node = node;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        CacheFile cacheFile = adapter.activity.mediaRepository.findCache(node.path);
        if (cacheFile != null) {
            try {
                if (cacheFile.data != null) {
                    node.thumbnail = BitmapLoader.decodeBytes(adapter.activity, ServerActivity.displayMetrics, cacheFile.data, "jpg", 150);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This is posted even when the data was null or decoding threw. The set task then
            // finds no thumbnail and leaves the row alone.
            adapter.activity.runOnUiThread(new ShareViewerThumbnailSetTask(this));
        }
    }
}
