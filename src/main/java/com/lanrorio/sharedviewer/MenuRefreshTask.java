package com.lanrorio.sharedviewer;

import java.net.URLDecoder;

/**
 * Clears the refreshing flag, then shows the index's movie, music and photo counts and the
 * scanner's URL-decoded current path.
 */
class MenuRefreshTask implements Runnable {
    final MenuActivity activity;

    MenuRefreshTask(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshPending.set(false);
        int movies = activity.mediaSource.getCurrentIndex().getMovieCount();
        int musics = activity.mediaSource.getCurrentIndex().getMusicCount();
        int photos = activity.mediaSource.getCurrentIndex().getPhotoCount();
        activity.movieText.setText(movies + "");
        activity.musicText.setText(musics + "");
        activity.photoText.setText(photos + "");
        activity.loadingDialog.updateCounts(movies, photos, musics, URLDecoder.decode(activity.mediaSource.getCurrentPath()));
    }
}
