/*
 * Playback states read by PlayButtonTask and PlaybackProgressThread to pick behaviour.
 */
package com.lanrorio.sharedviewer.view;

enum PlayState {
    Play(), Pause(), Stop();
}
