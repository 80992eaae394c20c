package com.lanrorio.sharedviewer.view;

/**
 * Maps progress from 0..1 to the bar's 0..100 range, so 0.42 becomes 42.
 */
class ImageProgressTask implements Runnable {
    
    public ImageProgressTask(ImageFragment fragment, float progress) {
        this.fragment = fragment;
        this.progress = progress;
    }
    
    @Override
    public void run() {
        // The bar is null until the fragment's view is created.
        if (fragment.progressBar != null)
            fragment.progressBar.setProgress((int) (progress * 100));
    }
    
    final ImageFragment fragment;
    final float progress;
}
