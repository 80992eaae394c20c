/*
 * Runs on the main thread after ImageFragment has decoded a downloaded full image. It hides the
 * progress bar, then either installs the bitmap as the fragment's high-quality image or recycles
 * it. A null bitmap, from a failed decode, only hides the bar.
 */
package com.lanrorio.sharedviewer.view;

import android.graphics.Bitmap;
import android.view.View;

class ImageDisplayTask implements Runnable {
    
    public ImageDisplayTask(ImageFragment fragment, Bitmap bitmap) {
        this.fragment = fragment;
        this.bitmap = bitmap;
    }
    
    @Override
    public void run() {
        if (fragment.progressBar != null)
            fragment.progressBar.setVisibility(View.INVISIBLE);
        if (bitmap != null) {
            // If the fragment left high-quality mode while the download ran, for example through
            // onDestroyView, the bitmap is recycled here instead of being kept.
            if (fragment.isHighQuality) {
                // Both older bitmaps are recycled so only the new full image stays in memory.
                if (fragment.image != null) {
                    fragment.image.recycle();
                    fragment.image = null;
                }
                if (fragment.highQualityImage != null) {
                    fragment.highQualityImage.recycle();
                    fragment.highQualityImage = null;
                }
                fragment.highQualityImage = bitmap;
                if (fragment.imageView != null)
                    fragment.imageView.setHighQualityImageBitmap(fragment.highQualityImage);
            } else {
                bitmap.recycle();
            }
        }
    }
    
    final ImageFragment fragment;
    final Bitmap bitmap;
}
