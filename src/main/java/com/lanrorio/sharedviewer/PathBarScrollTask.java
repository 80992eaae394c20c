/*
 * Runnable that scrolls the activity's horizontal path bar fully to the right, showing the end of
 * the current path.
 */
package com.lanrorio.sharedviewer;

import android.widget.HorizontalScrollView;

class PathBarScrollTask implements Runnable {
    final FileExplorerActivity activity;

    PathBarScrollTask(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((HorizontalScrollView) activity.findViewById(R.id.horizontalScrollView)).fullScroll(android.view.View.FOCUS_RIGHT);
    }
}
