package com.lanrorio.sharedviewer;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.ListingResult;
import com.lanrorio.sharedviewer.media.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Worker task that lists the folder from the host, drops names found in ignoredNames, and syncs
 * media files with the repository. It works on a list the screen does not show yet, which the
 * folder takes on the UI thread when the task finishes there.
 */
class FolderLoadTask implements Runnable {
    final FileExplorerActivity activity;
    final ListingResult folder;
    List<FileNode> items;

    FolderLoadTask(FileExplorerActivity activity, ListingResult folder) {
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public void run() {
        try {
            // On IOException, items keeps a copy of the folder's previous list, which is empty when
            // opened by a click, and the rest still runs.
            items = new ArrayList<FileNode>(folder.items);
            items = ServerActivity.smbSession.getHost().listFiles(folder.node.path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<FileNode> deleted = new ArrayList<FileNode>();
        List<FileNode> inserted = new ArrayList<FileNode>();
        List<FileNode> updated = new ArrayList<FileNode>();

        for (FileNode item : items) {
            if (activity.ignoredNames.containsKey(item.getName())) {
                deleted.add(item);
            } else if (FileNode.whatTypeIs(item) != MediaType.None) {
                FileNode existing = null;
                try {
                    existing = (FileNode)activity.thumbnailSource.find(FileNode.class, item.path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (existing != null) {
                    // A null date or size on either side counts as changed. Only an exact match
                    // reuses the stored fields through copyTo.
                    if (existing.lastModified == null || item.lastModified == null || existing.size == null || item.size == null ||
                            !existing.lastModified.equals(item.lastModified) || !existing.size.equals(item.size)) {
                        item.isUpdate = true;
                        updated.add(item);
                    } else {
                        existing.copyTo(item);
                    }
                } else {
                    item.isNew = true;
                    inserted.add(item);
                }
            }
        }

        // Entries are removed after the loop, because removing them inside the for-each would
        // break the iteration.
        for (FileNode delete : deleted) {
            items.remove(delete);
        }

        activity.thumbnailSource.insertNodes(inserted);
        activity.thumbnailSource.updateNodes(updated);

        activity.runOnUiThread(new FolderLoadDoneTask(this));
    }
}
