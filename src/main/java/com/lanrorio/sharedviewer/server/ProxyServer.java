package com.lanrorio.sharedviewer.server;

import android.content.Context;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Single process-wide server. The first getInstance call, and the first after a stop, fixes the
 * context, port, listener and response priority.
 */
public class ProxyServer {
	private static ProxyServer instance = null;

	Connection session = null;
	Context context;
	RequestListener listener = null;
	ServerSocket socket;
	int port = MediaServer.defaultPort;
	List sessions = new ArrayList();
	SocketAcceptThread serverThread;
	int priority;
	private ProxyServer(Context context, int port, RequestListener listener,int priority) {
		this.port = port;
		this.context = context;
		this.listener = listener;
		this.priority=priority;
	}

	public synchronized void removeSession(Connection session) {
		sessions.remove(session);
	}
	
	public static ProxyServer getInstance(Context context, int port,
			RequestListener listener,int priority) {
		// Later calls return the first instance and ignore their arguments, until it is stopped.
		if (instance == null) {
			instance = new ProxyServer(context, port, listener,priority);
		}
		return instance;
	}
	
	public void start() {
		serverThread = new SocketAcceptThread(this);

		serverThread.start();
	}
	
	/**
	 * Stops accepting first, then closes the current session and every listed one.
	 */
	public synchronized void stop() {
		// The next getInstance makes a new server for the next listener.
		if (instance == this)
			instance = null;
		if (serverThread != null) {
			serverThread.shutdown();
			serverThread = null;
		}
		if (session != null) {
			session.close();
			session = null;
		}
		
		// Closes from a copy, so removeSession can change the list while the loop runs.
		List temp=new ArrayList();
		temp.addAll(sessions);
		for (Iterator i =temp.iterator(); i.hasNext();) {
			Connection conn = (Connection) i.next();
			conn.close();
		}
	}
}
