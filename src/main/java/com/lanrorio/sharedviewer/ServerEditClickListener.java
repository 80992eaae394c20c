/*
 * Click handler for a server row's edit control: it calls onServerItemClick with this row's index
 * and true.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

class ServerEditClickListener implements View.OnClickListener {
    final ServerActivity activity;
    final int index;

    ServerEditClickListener(ServerActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        activity.onServerItemClick(index, true);
    }
}
