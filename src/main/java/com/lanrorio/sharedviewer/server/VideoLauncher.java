/*
 * Builds a view intent that points a node's video at the local media server over loopback, then
 * hands it to the video service controller on its own thread.
 */
package com.lanrorio.sharedviewer.server;

import android.content.Intent;
import android.net.Uri;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.video.VideoServiceController;

class VideoLauncher extends Thread {
	final MediaServer server;
	final FileNode node;
	
	VideoLauncher(MediaServer server,FileNode node){
		this.server=server;
		this.node=node;
	}
	
	@Override
	public void run(){
		Intent i=new Intent(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.setDataAndType(Uri.parse("http://127.0.0.1:"+MediaServer.defaultPort+node.path), "video/*");
		
		try{
			VideoServiceController.getInstance(server.context).launchWithService(server, node,i);
		}catch(Exception e){e.printStackTrace();}
	}
}
