/*
 * Hides the activity's ad view with GONE, which also removes it from layout. It runs on the UI
 * thread after a successful login.
 */
package com.lanrorio.sharedviewer;

import android.view.View;

class HideAdRunnable implements Runnable {
    final LoginResultCallback callback;

    HideAdRunnable(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adView.setVisibility(View.GONE);
    }
}
