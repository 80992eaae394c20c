/*
 * Handles a tap on a file explorer row, choosing the action by the tapped node's kind. A directory
 * is entered as a new ListingResult with an empty item list. A movie stops the player and is
 * played through the session. A photo stops the player, cancels pending media loads, fills the
 * shared static photo lists from the open folder and starts ImageActivity. Music rebuilds the
 * playlist from the open folder and plays the tapped file.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.view.View;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.ListingResult;
import com.lanrorio.sharedviewer.media.MediaType;
import com.lanrorio.sharedviewer.server.MediaLoader;

import java.util.ArrayList;

class FileExplorerItemClickListener implements View.OnClickListener {
    final FileExplorerActivity activity;

    FileExplorerItemClickListener(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The tag is the row position that FileExplorerAdapter.getView stored on this view.
        final int index = (Integer) v.getTag();
        final FileNode fileNode = (FileNode)activity.fileListAdapter.getItem(index);
        if (fileNode.isDirectory()) {
            // The new folder starts with an empty, non-null item list, which a listing is expected
            // to fill later.
            ListingResult folder = new ListingResult();
            folder.node = fileNode;
            folder.items = new ArrayList<FileNode>();
            activity.enterDirectory(folder);
        } else if (fileNode.type == MediaType.Movie) {
            activity.stopPlayer();
            ServerActivity.smbSession.playVideo(fileNode);
        } else if (fileNode.type == MediaType.Photo) {
            activity.stopPlayer();
            MediaLoader.getInstance().scheduleCancel();
            Intent i = new Intent(activity, ImageActivity.class);
            // The static lists are rebuilt with only the photos of the open folder, in folder
            // order. The index passed on is therefore a position in that filtered list. For
            // example, with rows folder, a.jpg, b.mp3 and c.jpg, tapping c.jpg gives pendingFiles
            // [a, c] and index 1.
            ShareViewerActivity.pendingFiles.clear();
            ShareViewerActivity.pathMap.clear();
            ListingResult folder = activity.directoryStack.lastElement();
            for (FileNode file : folder.items) {
                if (file.type == MediaType.Photo) {
                    ShareViewerActivity.pendingFiles.add(file.path);
                    ShareViewerActivity.pathMap.put(file.path, file);
                }
            }
            int idx = ShareViewerActivity.pendingFiles.indexOf(fileNode.path);
            i.putExtra("index", idx);
            activity.startActivity(i);
        } else if (fileNode.type == MediaType.Music) {
            // The playlist holds only the music files of the open folder, in folder order. Unlike
            // the movie and photo branches, the player is not stopped here first.
            activity.playlist.clear();
            ListingResult folder = activity.directoryStack.lastElement();
            for (FileNode file : folder.items) {
                if (file.type == MediaType.Music) {
                    activity.playlist.add(file);
                }
            }
            activity.playFile(fileNode);
        }
    }
}
