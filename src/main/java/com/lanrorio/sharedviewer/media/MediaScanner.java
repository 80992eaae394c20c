/*
 * Builds an index of the media files on a remote share by walking its folder tree with a
 * WorkerPool, whose threads each list one folder and pass the result to onNodesLoaded. resume
 * starts an online scan. It lists folders from the RemoteSource, compares them with a snapshot of
 * the last index, sorts entries into new, updated and removed, and writes them to the
 * MediaDatabase. refresh starts an offline scan that rebuilds the index from the database. Result
 * batches and the end of a scan are posted to the ScanListener on the main thread, and the
 * scanning flag keeps a second scan from starting.
 */
package com.lanrorio.sharedviewer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.server.RemoteSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaScanner implements NodeListener {

    private static MediaScanner instance = null;
    /**
     * Depth limit for non-media entries; 0 or less turns it off. Being static, the value the
     * constructor reads from preferences applies to every instance.
     */
    public static int searchDepth = 5;
    ScanListener listener;
    RemoteSource fileSource;
    WorkerPool taskPool;
    boolean stopped = false;
    AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * previousIndex is the last scan's snapshot; an online scan takes matched entries out of it,
     * so whatever stays under a folder counts as removed.
     */
    MediaIndex currentIndex = new MediaIndex(), previousIndex = new MediaIndex();
    Handler mainHandler;
    boolean online = false;
    AtomicBoolean scanning = new AtomicBoolean(false);
    MediaDatabase database;

    public MediaScanner(Context context, RemoteSource fileSource) {
        this.fileSource = fileSource;
        mainHandler = new Handler(Looper.getMainLooper());
        try {
            // An unparsable preference value throws, and the empty catch keeps the current
            // searchDepth.
            String value = PreferenceHelper.getString("pref_directory_search_depth", "" + searchDepth);
            searchDepth = Integer.valueOf(value);
        } catch (Exception e) {
        }

        taskPool = new WorkerPool(this, 5, this);
        database = new MediaDatabase(context, fileSource.getEntry());
    }

    public MediaDatabase getDatabase() {
        return database;
    }

    public void pause() {
        paused.set(true);
        // dispatch hands out no queued folder while paused; clearing scanning lets the next resume
        // start a new scan.
        scanning.set(false);
    }

    public void stop() {
        stopped = true;
        taskPool.cancelAll();
        database.close();
    }

    public boolean isScanning() {
        return scanning.get();
    }

    public String getCurrentPath() {
        return taskPool.getCurrentPath();
    }

    public void resume() {
        paused.set(false);

        if (!scanning.get()) {
            scanning.set(true);
            online = true;
            (new ScanThread(this)).start();
        }
    }

    public void refresh() {

        if (!scanning.get()) {
            scanning.set(true);
            online = false;
            FileNode rootNode = new FileNode();
            rootNode.path = "/";
            taskPool.enqueue(rootNode);
        }
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public MediaIndex getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Counts path segments: "/a/b" splits into "", "a", "b", giving 2, and "/a/b/" also gives 2
     * because split drops trailing empty strings. "/" splits into an empty array, which would give
     * -1, hence the special case.
     */
    int getDepth(String path) {
        if (path.equals("/")) {
            return 0;
        }
        return path.split("/").length - 1;
    }

    List fetchFromServer(FileNode task) throws IOException {
        return fileSource.listFiles(task.path);
    }

    List fetchFromDatabase(FileNode task) {
        Log.d("", "fetchFromDb:" + task.path);
        List files = database.queryNodes(null, null);
        // An empty list rather than null, because onNodesLoaded treats null as a failed listing.
        if (files == null) {
            files = new ArrayList();
        }
        return files;
    }

    void notifyScanFinished() {
        scanning.set(false);
        if (listener != null) {
            mainHandler.post(new NotifyStatusTask(this));
        }
    }

    @Override
    synchronized public void onNodesLoaded(FileNode parent, List nodes) {

        if (stopped) return;

        List newNodes = new ArrayList();
        List updatedNodes = new ArrayList();
        List removedNodes = new ArrayList();

        // Null means the listing threw. The calling worker still counts as busy here, so a busy
        // count of 1 with an empty queue means this was the last task.
        if (nodes == null && taskPool.getQueueSize() == 0 && taskPool.getBusyCount() == 1) {
            notifyScanFinished();
            return;
        }
        if (nodes == null) {
            return;
        }

        List tmp = new ArrayList();
        // Looping over a copy lets the loop remove entries from nodes without breaking the
        // iteration.
        tmp.addAll(nodes);
        // drop hidden files whose size is 4096
        for (FileNode node : (List<FileNode>) tmp) {
            if (!node.path.endsWith("/")) {
                String name = node.path.substring(node.path.lastIndexOf('/') + 1);
                if (name.startsWith(".") && node.size != null && Long.valueOf(node.size) == 4096) {
                    nodes.remove(node);
                }
            }
        }
        if (online) {
            for (FileNode node : (List<FileNode>) nodes) {
                node.type = FileNode.whatTypeIs(node);
                node.isMedia = node.type != MediaType.None;
                // non-media nodes are skipped when too deep, or when they are files outside the root
                if (!node.isMedia && (searchDepth > 0 && getDepth(node.path) > searchDepth
                        || !node.path.endsWith("/") && !node.parent.equals("/"))) {
                    // With searchDepth 5, a non-media folder "/a/b/c/d/e/f/" (depth 6) is skipped,
                    // and so is a non-media file such as "/a/x.txt" whose parent is not "/".
                    continue;
                }
                if (node.isDirectory()) {
                    taskPool.enqueue(node);
                }
                FileNode existing = previousIndex.getNode(node.parent, node.path);
                if (existing != null) {
                    // A missing date or size on either side counts as a change.
                    if (existing.lastModified == null || node.lastModified == null || existing.size == null || node.size == null
                            || !existing.lastModified.equals(node.lastModified) || !existing.size.equals(node.size)) {
                        node.isUpdate = true;
                        if (node.isMedia) {
                            updatedNodes.add(node);
                        }
                    }
                    previousIndex.removeNode(existing);
                } else {
                    node.isNew = true;
                    if (node.isMedia) {
                        newNodes.add(node);
                    }
                }
            }

            // These are snapshot children of this folder that the listing did not contain;
            // removeTrees also drops their descendants from currentIndex.
            removedNodes.addAll(previousIndex.getChildren(parent.path));
            currentIndex.addNodes(newNodes);
            currentIndex.replaceNodes(updatedNodes);
            currentIndex.removeTrees(removedNodes);
        } else {
            // Offline, every node goes into the index as new, with no filter and no database
            // write.
            for (FileNode node : (List<FileNode>) nodes) {
                node.type = FileNode.whatTypeIs(node);
                newNodes.add(node);
                currentIndex.addNode(node);
            }
        }

        if (online) {
            database.deleteNodes(removedNodes);
            database.insertNodes(newNodes);
            database.updateNodes(updatedNodes);
        }

        // A batch holding only updates is not posted to the listener. It is posted before the
        // finish below, so the last folder's results arrive before the scan's end.
        if ((newNodes.size() > 0 || removedNodes.size() > 0) && listener != null) {
            mainHandler.post(new NotifyResultTask(this, newNodes, updatedNodes, removedNodes));
        }

        if (taskPool.getQueueSize() == 0 && taskPool.getBusyCount() == 1) {
            notifyScanFinished();
        }
    }
}
