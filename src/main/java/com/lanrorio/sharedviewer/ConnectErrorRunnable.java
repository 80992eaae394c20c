/*
 * Shows the connection-error picture in the login callback's activity status image. It is posted
 * to the UI handler when a login fails.
 */
package com.lanrorio.sharedviewer;

class ConnectErrorRunnable implements Runnable {
    final LoginResultCallback callback;

    ConnectErrorRunnable(LoginResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.tipImage.setImageResource(R.drawable.connect_error);
    }
}
