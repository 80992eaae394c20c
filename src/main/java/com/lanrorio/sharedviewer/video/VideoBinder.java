/*
 * The service-side IVideoService for one VideoService. connect stores the file path and extract
 * flag. It then builds a MediaServer over an SMB or WebDAV source, chosen by "serverType",
 * registers the service as its login callback and starts it. Extraction happens later, in
 * onLoginResult, so clients poll isExtracted before calling getMetadata.
 */
package com.lanrorio.sharedviewer.video;

import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.lanrorio.sharedviewer.server.MediaServer;
import com.lanrorio.sharedviewer.server.SmbSource;
import com.lanrorio.sharedviewer.server.WebDavSource;

class VideoBinder extends VideoServiceStub {
	final VideoService service;
	VideoBinder(VideoService service) {
		super();
		this.service = service;
	}

	@Override
    public int connect(Bundle data, boolean autoExtract) {
		Log.d(VideoService.TAG, service.getClass().getSimpleName() + " ,path=" + data.getString("path"));
		service.filePath = data.getString("path");
		service.autoExtract = autoExtract;
		
		// Any other serverType leaves source unset and only returns the pid.
		if(data.getString("serverType").equals("samba")) {
			SmbSource smbSource = new SmbSource(service);
			 service.source = MediaServer.create(smbSource, service.servingPort, true, service.priority);
			 service.source.addCallback(service);
			 service.source.start(data.getString("group"), data.getString("hostAddr"), data.getString("username"), data.getString("password"));
		} else if(data.getString("serverType").equals("webdav")) {
			WebDavSource webDavSource = new WebDavSource(service);
			service.source = MediaServer.create(webDavSource, service.servingPort, true, service.priority);
			service.source.addCallback(service);
			service.source.start(data.getString("serverAdr"), Integer.valueOf(data.getInt("serverPort")), data.getString("username"), data.getString("password"), data.getBoolean("isHttps"));
		}
    	// The pid of the process running the service, sent back to the client.
    	return Process.myPid();
    }
	
	@Override
    public boolean isExtracted() {
    	return service.extracted;
    }
    
	@Override
    public Bundle getMetadata() {
		return service.result;
    }
    
	/**
	 * This method has no body; teardown happens in VideoService.onDestroy.
	 */
	@Override
    public void release() {
    }
}
