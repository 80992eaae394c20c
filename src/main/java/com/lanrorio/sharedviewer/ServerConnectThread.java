/*
 * Calls ServerActivity.connectToServer with the built ServerInfo and 0 on its own thread, so the
 * click handler returns at once.
 */
package com.lanrorio.sharedviewer;

import com.lanrorio.sharedviewer.config.ServerInfo;

class ServerConnectThread extends Thread {
	final ServerConnectClickListener parent;
	final ServerInfo config;
	ServerConnectThread(ServerConnectClickListener connectClickListener, ServerInfo config) {
		this.parent = connectClickListener;
		this.config =  config;
	}
	
	@Override
	public void run() {
		parent.activity.connectToServer(config, 0);
	}
}
