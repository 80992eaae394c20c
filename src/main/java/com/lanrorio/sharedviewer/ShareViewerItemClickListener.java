/*
 * Handles a tap on a category row according to the activity's mediaType. Movies are played through
 * the session. Music is played through the activity. Photos cancel pending media loads, fill the
 * shared static lists with every row of the category and open ImageActivity at the tapped row.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.view.View;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaType;
import com.lanrorio.sharedviewer.server.MediaLoader;

class ShareViewerItemClickListener implements View.OnClickListener {
    final ShareViewerActivity activity;

    ShareViewerItemClickListener(ShareViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final int index = (Integer) v.getTag();
        final FileNode fileNode = (FileNode) activity.contentAdapter.getItem(index);
        if (activity.mediaType == MediaType.Movie) {
            ServerActivity.smbSession.playVideo(fileNode);
        } else if (activity.mediaType == MediaType.Photo) {
            MediaLoader.getInstance().scheduleCancel();
            Intent i = new Intent(activity, ImageActivity.class);
            ShareViewerActivity.pendingFiles.clear();
            ShareViewerActivity.pathMap.clear();
            // Every row is added, not just photos, because the whole category shares one media
            // type. The row index can therefore be passed on directly as the photo index.
            for (int c = 0; c < activity.contentAdapter.getCount(); c++) {
                FileNode item = (FileNode) activity.contentAdapter.getItem(c);
                String path = item.path;
                ShareViewerActivity.pendingFiles.add(path);
                ShareViewerActivity.pathMap.put(path, item);
            }
            i.putExtra("index", index);
            activity.startActivity(i);
        } else if (activity.mediaType == MediaType.Music) {
            activity.playFile(fileNode);
        }
    }
}
