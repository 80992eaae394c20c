/*
 * After a successful login, fills the connecting bar's clip drawable to the full level of 10000,
 * closes the add-server form and dismisses the activity's overlays.
 */
package com.lanrorio.sharedviewer;

import android.graphics.drawable.ClipDrawable;

class PostLoginRunnable implements Runnable {
    final LoginResultCallback callback;

    PostLoginRunnable(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The cast relies on tipImage still holding the clip drawable that the connecting bar set.
        ClipDrawable drawable = (ClipDrawable) callback.activity.tipImage.getDrawable();
        drawable.setLevel(10000);
        callback.activity.showNewServerForm(false);
        callback.activity.dismissOverlays();
    }
}
