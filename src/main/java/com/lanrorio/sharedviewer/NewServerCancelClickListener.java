package com.lanrorio.sharedviewer;

import android.view.View;

/**
 * The cancel button of the add-server form closes that form on the server screen.
 */
class NewServerCancelClickListener implements View.OnClickListener {
    final ServerActivity activity;

    NewServerCancelClickListener(ServerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showNewServerForm(false);
    }
}
