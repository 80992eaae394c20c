package com.lanrorio.sharedviewer;

import java.net.URLDecoder;

/**
 * Clears the refreshing flag, then shows the server's client, file and byte counts and its
 * URL-decoded path.
 */
class MenuRefreshTask implements Runnable {
    final MenuActivity activity;

    MenuRefreshTask(MenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshing.set(false);
        int clients = activity.server.getStats().getClients();
        int files = activity.server.getStats().getFiles();
        int bytes = activity.server.getStats().getBytes();
        activity.clientsView.setText(clients + "");
        activity.filesView.setText(files + "");
        activity.bytesView.setText(bytes + "");
        activity.infoView.showInfo(clients, bytes, files, URLDecoder.decode(activity.server.getPath()));
    }
}
