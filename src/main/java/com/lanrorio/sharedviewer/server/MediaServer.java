/*
 * Single server object that fronts a RemoteSource. start logs in and, when autoStart is set, opens
 * a ProxyServer on servingPort that passes raw requests back to onRequest. onRequest takes the GET
 * path and an optional Range start, then gives the connection a stream from the host. It also
 * builds loopback URLs, launches video playback and lazily creates a MediaScanner.
 */
package com.lanrorio.sharedviewer.server;

import android.content.Context;
import android.util.Log;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.media.MediaScanner;
import com.lanrorio.sharedviewer.video.VideoServiceController;

public class MediaServer implements RequestListener{
	boolean autoStart=false;
	ProxyServer acceptor;
	public static int servingPort=8089;
	public static int defaultPort=8087;
	public static int backupPort=8090;
	RemoteSource host;
	Context context;
	MediaScanner mediaCache;
	int priority=Thread.NORM_PRIORITY;
	
	private static MediaServer instance=null; 
	
	private MediaServer(RemoteSource host,boolean autoStart, int priority){
		this.host=host;
		this.context=host.context;
		this.autoStart=autoStart;
		this.priority=priority;
	}
	
	/**
	 * Shuts down any previous instance before replacing it. The port is stored in a static field,
	 * so every URL built afterwards uses it.
	 */
	public static MediaServer create(RemoteSource host, int servingPort,boolean autoStart, int priority){
		if(instance!=null)
			instance.shutdown();
		
		MediaServer.servingPort=servingPort;
		instance=new MediaServer(host,autoStart,priority);
		return instance;
	}
	
	public RemoteSource getHost(){
		return host;
	}
	
	public void start(Object ...args){
		host.login(args);
		
		if(autoStart){
			acceptor=ProxyServer.getInstance(context, servingPort,this,priority);
			acceptor.start();
		}
	}
	
	public void addCallback(LoginListener cb){
		host.setListener(cb);
	}
	
	/**
	 * The instance field is cleared first, so a later create does not shut this server down a
	 * second time.
	 */
	public void shutdown(){
		instance=null;
		if(acceptor!=null)
			acceptor.stop();
		host.disconnect();
		if(mediaCache!=null)
			mediaCache.stop();
		
		StreamBuffer.release();
	}
	
	public void pauseMedia(){
		if(mediaCache!=null)
			mediaCache.pause();
	}
	
	/**
	 * Requires getMediaCache to have been called earlier, since mediaCache is only created there.
	 */
	public MediaDatabase getCacheStore(){
		return mediaCache.getDatabase();
	}
	
	public MediaScanner getMediaCache(){
		if(mediaCache==null){
			mediaCache=new MediaScanner(this.context,host);
		}
		
		return mediaCache;
	}
	
	public void playVideo(FileNode entry){
		new VideoLauncher(this,entry).start();
	}
		
	/**
	 * Returns the URL even when launching the video service throws.
	 */
	public String prepareUrl(FileNode entry){
		String url=getStreamUrl(entry);
		
		try{
			VideoServiceController.getInstance(context).launchWithService(this, entry,null);
		}catch(Exception e){e.printStackTrace();}
		
		return url;
	}
	
	/**
	 * Uses defaultPort, while getServingUrl uses the configurable servingPort.
	 */
	public String getStreamUrl(FileNode entry){
		return "http://127.0.0.1:"+defaultPort+entry.path;
	}
	
	public String getServingUrl(FileNode entry){
		return "http://127.0.0.1:"+servingPort+entry.path;
	}
	
	@Override
	public void onRequest(byte[] buffer, Connection connection) {
		String request=new String(buffer);
		// Takes the text between "GET " and the space before "HTTP/". For example, "GET
		// /movies/a.mp4 HTTP/1.1" gives "/movies/a.mp4".
		String path=request.substring(request.indexOf("GET ")+4, request.indexOf("HTTP/")-1);
		
		String rangeString=null;
		// The header is matched case-insensitively, and its value ends at the next carriage
		// return.
		int index=request.toLowerCase().indexOf("range: ");
		if(index!=-1){
			rangeString=request.substring(index+"range: ".length(), request.indexOf('\r', index+"range: ".length()));
		}
		Log.d("","Request:\n"+request);
		long offset=0;
		if(rangeString!=null){
			// the start of "bytes=<start>-" or "bytes=<start>-<end>"; the answer runs to the file's end
			offset=Long.valueOf(rangeString.substring("bytes=".length(), rangeString.indexOf('-')));
		}
		
		// A request for the whole file opens it straight from the host; a request starting at a
		// later offset goes through CachedStreamSource. For example, "bytes=1000-" gives offset
		// 1000.
		if(offset==0)
			connection.setResponse(host.openFile(path,offset));
		else
			connection.setResponse(new CachedStreamSource(host, path,offset));
	}

	@Override
	public void onNetworkError() {
		Log.d("", "network error!");
	}
	
	public StreamSource openResponse(String path){
		return host.openFile(path,0);
	}
}
