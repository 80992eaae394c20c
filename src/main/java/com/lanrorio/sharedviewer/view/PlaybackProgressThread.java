/*
 * Polls once a second until the player view is released, posting a time update to the view's
 * handler only while the state is Play.
 */
package com.lanrorio.sharedviewer.view;

import android.os.SystemClock;

class PlaybackProgressThread extends Thread {
    public PlaybackProgressThread(MusicPlayerView view) {
        this.view = view;
    }
    
    @Override
    public void run() {
        while (!view.released) {
            if (view.state == PlayState.Play) {
                view.handler.post(new PlaybackTimeUpdateTask(this));
            }
            // Sleeps in every state, so the loop keeps polling while paused or stopped.
            SystemClock.sleep(1000);
            
        }
    }
    
    final MusicPlayerView view;
}
