package com.lanrorio.sharedviewer;

import android.view.View;

/**
 * The stop button leaves the connecting state on the server screen.
 */
class ServerStopClickListener implements View.OnClickListener {
    final ServerActivity activity;

    ServerStopClickListener(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showNewServerForm(false);
    }
}
