/*
 * Moves the connecting bar animation one step. The tipImage clip level grows by 400 and wraps back
 * from 10000 or more, then refreshTask is posted again 50 ms later.
 */
package com.lanrorio.sharedviewer;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

class ProgressAnimator implements Runnable {
    final ServerActivity activity;

    ProgressAnimator(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // When no bar has been chosen, or the bar is hidden, nothing is posted again.
        if (activity.tipImage == null) {
            return;
        }
        if (activity.tipImage.getVisibility() != View.VISIBLE) {
            return;
        }
        Drawable drawable = activity.tipImage.getDrawable();
        if (drawable instanceof ClipDrawable) {
            ClipDrawable clipDrawable = (ClipDrawable) drawable;
            int level = clipDrawable.getLevel();
            // Example: 9600 becomes 10000 and is still posted. The next step sees 10000, resets to
            // 0 and sets 400. One full pass takes 25 steps of 50 ms each.
            if (level >= 10000) {
                level = 0;
            }
            level += 400;
            clipDrawable.setLevel(level);
            activity.uiHandler.postDelayed(activity.refreshTask, 50);
        }
    }
}
