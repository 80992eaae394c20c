/*
 * Finds the connecting bar to animate and starts the animation. When the add-server form is
 * visible, the bar comes from that form; otherwise it comes from the server row at index. The bar
 * is stored as the activity's tipImage, given the progress drawable, made visible, and refreshTask
 * is posted.
 */
package com.lanrorio.sharedviewer;

import android.view.View;
import android.widget.ImageView;

class ConnectingBarRunnable implements Runnable {
    final ServerActivity activity;
    final int index;

    ConnectingBarRunnable(ServerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        if (activity.newServerView.getVisibility() == View.VISIBLE) {
            // tipImage is shared state that the login-result runnables read later, so it must
            // point at the bar of the item being connected.
            activity.tipImage = (ImageView) activity.newServerView.findViewById(R.id.connecting_bar);
        } else {
            View view = (View) activity.serverViews.get(index);
            activity.tipImage = (ImageView) view.findViewById(R.id.connecting_bar);
        }
        activity.tipImage.setImageResource(R.drawable.connect_process_bar);
        activity.tipImage.setVisibility(View.VISIBLE);
        activity.uiHandler.post(activity.refreshTask);
    }
}
