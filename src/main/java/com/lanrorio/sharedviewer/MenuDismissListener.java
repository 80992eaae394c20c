package com.lanrorio.sharedviewer;

import android.content.DialogInterface;

/**
 * When the dialog is dismissed, calls pauseMedia on the shared ServerActivity.smbSession.
 */
class MenuDismissListener implements DialogInterface.OnDismissListener {
    final MenuActivity activity;

    MenuDismissListener(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ServerActivity.smbSession.pauseMedia();
    }
}
