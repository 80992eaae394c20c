/*
 * Sets the play button background to the pause style while the player's state is Play and to the
 * play style for Pause or Stop.
 */
package com.lanrorio.sharedviewer.view;

import com.lanrorio.sharedviewer.R;

class PlayButtonTask implements Runnable {
    public PlayButtonTask(MusicPlayerView view) {
        this.view = view;
    }
    
    @Override
    public void run() {
        if(view.state == PlayState.Play) {
            view.playButton.setBackgroundResource(R.drawable.pause_button_style);
        } else {
            view.playButton.setBackgroundResource(R.drawable.play_button_style);
        }
    }
    
    final MusicPlayerView view;
}
