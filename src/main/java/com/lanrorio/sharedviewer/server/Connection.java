/*
 * Wraps one accepted socket and pairs a RequestReader thread with a ResponseWriter thread that
 * share it. The reader hands each incoming request to the listener. The listener answers through
 * setResponse, which stores the stream and wakes the writer to send it. close stops both threads,
 * closes the socket and the response, and removes the connection from its acceptor.
 */
package com.lanrorio.sharedviewer.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;

public class Connection{
	public String remoteAddress;
	
	Handler handler;
	ProxyServer acceptor;
	Socket socket;
	Context context;
	
	RequestListener listener=null;
	StreamSource response;
	
	InputStream responseStream=null;
	
	ResponseWriter writer;
	int priority;
	
	RequestReader reader;
	
	public Connection(ProxyServer acceptor, Socket socket, Context context, RequestListener listener,int priority) {
		this.acceptor=acceptor;
		this.socket=socket;
		this.context=context;
		this.listener=listener;
		this.priority=priority;
		this.handler=new Handler(Looper.getMainLooper());
		
		remoteAddress=socket.getInetAddress().getHostAddress();
		
		try {
			socket.setSendBufferSize(4096);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		// The writer is created and started before the reader because the reader calls
		// connection.writer.wakeUp after each request; otherwise that field could still be null.
		writer=new ResponseWriter(this);
		writer.start();
		
		reader=new RequestReader(this);
		reader.start();
	}
	void close(){
		// Cleared first so the reader or writer, if still running, reports no further requests or
		// network errors to the listener.
		listener = null;
		if(reader!=null)
			reader.cancel();
		if(writer!=null)
			writer.cancel();
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(response!=null){
			response.close();
			response=null;
		}
		acceptor.removeSession(this);
	}
	public void setResponse(StreamSource response){
		this.response=response;
		if(writer!=null)
			writer.wakeUp();
	}
}
