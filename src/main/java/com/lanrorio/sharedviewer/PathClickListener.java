/*
 * Click handler for one path-bar entry that returns the explorer to that entry's folder through
 * exitDirectory. If the music player is visible, it stops the player first and runs the exit 100
 * ms later on the UI handler through DelayedOpenTask.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

import com.lanrorio.sharedviewer.media.ListingResult;

class PathClickListener implements View.OnClickListener {
    final FileExplorerActivity activity;
    final ListingResult folder;

    PathClickListener(FileExplorerActivity activity, ListingResult folder) {
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public void onClick(View view) {
        if (activity.musicPlayer.getVisibility() == View.VISIBLE) {
            activity.stopPlayer();
            activity.uiHandler.postDelayed(new DelayedOpenTask(this), 100);
        } else {
            activity.exitDirectory(folder);
        }
    }
}
