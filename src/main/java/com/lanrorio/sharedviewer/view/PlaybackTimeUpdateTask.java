/*
 * Runs on the view's handler thread and copies the media player's position and duration into the
 * time labels and seek bar.
 */
package com.lanrorio.sharedviewer.view;

class PlaybackTimeUpdateTask implements Runnable {
    
    public PlaybackTimeUpdateTask(PlaybackProgressThread playbackThread) {
        this.thread = playbackThread;
    }
    
    @Override
    public void run() {
        // Skipped when no player exists or it isn't playing, so labels keep their last values.
        if (thread.view.mediaPlayer != null && thread.view.mediaPlayer.isPlaying()) {
            int pos = thread.view.mediaPlayer.getCurrentPosition();
            int dur = thread.view.mediaPlayer.getDuration();
            thread.view.currentTimeView.setText(MusicPlayerView.formatTime(pos));
            thread.view.durationView.setText(MusicPlayerView.formatTime(dur));
            // Setting max to the duration lets the position serve as progress directly, both in
            // milliseconds.
            thread.view.seekBar.setMax(dur);
            thread.view.seekBar.setProgress(pos);
            
            
        }
    }
    
    final PlaybackProgressThread thread;
}
