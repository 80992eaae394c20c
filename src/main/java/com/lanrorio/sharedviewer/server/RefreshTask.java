/*
 * Carries a node list and a load type onto the loader's task looper, where running it passes them
 * to updateTasks for queuing and dispatch.
 */
package com.lanrorio.sharedviewer.server;

import java.util.List;

class RefreshTask implements Runnable {
	final List nodes;
	final LoadType mode;
	final MediaLoader loader;
	
	RefreshTask(MediaLoader loader,List nodes,LoadType mode){
		this.loader=loader;
		this.nodes=nodes;
		this.mode=mode;
	}

	@Override
	public void run() {
		loader.updateTasks(nodes, mode);
	}
}
