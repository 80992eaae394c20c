/*
 * Scrolls the activity's horizontal path bar all the way right, which brings the end of the
 * current path into view when the runnable is run.
 */
package com.lanrorio.sharedviewer;

import android.view.View;
import android.widget.HorizontalScrollView;

class PathBarScrollRunnable implements Runnable {
    final FileExplorerActivity activity;

    PathBarScrollRunnable(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((HorizontalScrollView) activity.findViewById(R.id.horizontalScrollView)).fullScroll(View.FOCUS_RIGHT);
    }
}
