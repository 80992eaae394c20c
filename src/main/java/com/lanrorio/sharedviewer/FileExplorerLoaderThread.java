/*
 * Background thread that stops the music player, prepares a URL for the activity's current file
 * through the session, waits 200 ms and loads that URL into the player. An IOException is only
 * logged.
 */
package com.lanrorio.sharedviewer;

import android.os.SystemClock;

import java.io.IOException;

class FileExplorerLoaderThread extends Thread {
    final FileExplorerActivity activity;

    FileExplorerLoaderThread(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.musicPlayer.stop();
            String url = ServerActivity.smbSession.prepareUrl(activity.currentFile);
            SystemClock.sleep(200);
            activity.musicPlayer.loadSource(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
