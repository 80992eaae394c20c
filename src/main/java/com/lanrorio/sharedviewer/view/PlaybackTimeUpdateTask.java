package com.lanrorio.sharedviewer.view;

class PlaybackTimeUpdateTask implements Runnable {
    
    public PlaybackTimeUpdateTask(PlaybackProgressThread playbackThread) {
        this.task = playbackThread;
    }
    
    @Override
    public void run() {
        // Checked again on the handler's thread, because the player may have stopped or been
        // cleared after the task was posted.
        if (task.view.mediaPlayer != null && task.view.mediaPlayer.isPlaying()) {
            int pos = task.view.mediaPlayer.getCurrentPosition();
            int dur = task.view.mediaPlayer.getDuration();
            task.view.currentTimeView.setText(MusicPlayerView.formatTime(pos));
            task.view.durationView.setText(MusicPlayerView.formatTime(dur));
            // The seek bar's max is the duration, so its progress uses the player's millisecond
            // positions.
            task.view.seekBar.setMax(dur);
            task.view.seekBar.setProgress(pos);
            
            
        }
    }
    
    final PlaybackProgressThread task;
}
