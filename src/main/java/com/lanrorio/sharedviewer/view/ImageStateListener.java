package com.lanrorio.sharedviewer.view;

/**
 * Callback pair for an image becoming loaded or unloaded.
 */
public interface ImageStateListener {
    public void onUnloaded();
    public void onLoaded();
}
