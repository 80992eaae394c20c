package com.lanrorio.sharedviewer.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener behind ImageViewer's detector. Double taps go to the viewer itself, set as the
 * detector's OnDoubleTapListener; this one only claims each touch down, so the gesture goes on.
 */
class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ImageViewer viewer;

	ImageGestureListener(ImageViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
}
