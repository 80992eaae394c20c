/*
 * Handles one discovered server address. It reuses the stored ServerInfo with that address, or
 * makes a new one that holds only the address. It then resolves it and asks the activity to check
 * whether the search is done.
 */
package com.lanrorio.sharedviewer;

import com.lanrorio.sharedviewer.config.ServerInfo;

class ServerEntryRunnable implements Runnable {
	final ServerActivity activity;
	final String serverIp;
	ServerEntryRunnable(ServerActivity activity, String ip) {
		this.activity = activity;
		this.serverIp = ip;
	}
	
	@Override
	public void run() {
		ServerInfo config = activity.serverStore.findByAddress(serverIp);
		if (config == null) {
			config = new ServerInfo();
			config.address = serverIp;
		}
		activity.resolveServer(config, false);
		activity.checkSearchDone();
	}
}
