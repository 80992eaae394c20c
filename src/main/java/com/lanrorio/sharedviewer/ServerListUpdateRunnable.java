/*
 * Updates the activity's server list for one ServerInfo, matching entries by address. When no
 * match is flagged as existing, config is appended and the list view refreshed.
 */
package com.lanrorio.sharedviewer;

import com.lanrorio.sharedviewer.config.ServerInfo;

class ServerListUpdateRunnable implements Runnable {
	final ServerActivity activity;
	final boolean remove;
	final ServerInfo config;
	
	ServerListUpdateRunnable(ServerActivity activity, ServerInfo config, boolean remove) {
		this.activity= activity;
		this.config = config;
		this.remove = remove;
	}
	
	@Override
	public void run() {
		boolean exist = false; 
		for (Object obj : activity.servers) {
			ServerInfo sc = (ServerInfo) obj;
			// Every listed entry needs a non-null address, because equals is called on it.
			if (sc.address.equals(config.address)) {
				if (!remove)
					exist = true;
				else
					activity.servers.remove(sc);
				// Breaking right after the match ends the loop before its iterator is used again.
				break;
			}
		}
		if (!exist) {
			activity.servers.add(config);
			activity.refreshServerList();
		}
	}
}
