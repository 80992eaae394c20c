/*
 * Resets the elapsed time label to 00:00 and the seek bar to zero, leaving the duration label
 * unchanged.
 */
package com.lanrorio.sharedviewer.view;

class TimeResetTask implements Runnable {
    public TimeResetTask(MusicPlayerView view) {
        this.view = view;
    }
    
    @Override
    public void run() {
        view.currentTimeView.setText("00:00");
        view.seekBar.setProgress(0);
    }
    
    final MusicPlayerView view;
}
