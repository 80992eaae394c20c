/*
 * Thread that waits until its connection has a response, writes HTTP headers built from it, then
 * streams its body to the socket. The connection is closed after that single response.
 */
package com.lanrorio.sharedviewer.server;

import java.io.IOException;
import java.io.OutputStream;

class ResponseWriter extends Thread {
	boolean stopped=false;
	final Connection connection;
	
	ResponseWriter(Connection connection){
		this.connection=connection;
	}

	/**
	 * The interrupt breaks a pending wait so the loop can see stopped.
	 */
	public void cancel(){
		stopped=true;
		this.interrupt();
	}
	
	/**
	 * Called by setResponse and by the reader after each request to end the wait in run.
	 */
	public void wakeUp(){
		synchronized (this) {
			notify();
		}
	}
	/**
	 * The status comes from the stream. For example, a partial stream at offset 1000 with length
	 * 500 gets "Content-Range:bytes 1000-1499/1500". Length and Accept-Ranges headers are added
	 * only when the provider is not connected.
	 */
	byte[] buildHeaders(StreamSource stream) {
		StringBuffer headers=new StringBuffer();
		long currentPosition=stream.getOffset();
		long length=stream.getLength();
		switch(stream.getStatusCode()){
		case 200:
			headers.append("HTTP/1.1 200 OK\r\n");
			break;
		case 206:
			if(!stream.getProvider().connected){
				headers.append("HTTP/1.1 206 Partial Content\r\n");
				headers.append("Content-Range:bytes "+currentPosition+"-"+(currentPosition+length-1)+"/"+(currentPosition+length)+"\r\n");
				break;
			}
			// a partial response on a connected provider falls through to 404
		case 404:
			headers.append("HTTP/1.1 404 Not Found\r\n");
			length= 0;
			break;
		}
		
		if(!stream.getProvider().connected){
			headers.append("Content-Length:"+length+"\r\n");
			headers.append("Accept-Ranges:bytes\r\n");
		}
		
		headers.append("\r\n");
		
		return headers.toString().getBytes();
	}
	
	@Override
	public void run(){
		Thread.currentThread().setPriority(connection.priority);		
		OutputStream stream=null;
		
		for(int i=0;i<3;i++){
			try {
				stream=connection.socket.getOutputStream();
				break;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(stream==null){
			if(connection.listener!=null)
				connection.listener.onNetworkError();
			return;
		}
		
		while(!stopped){			
			if(connection.response!=null){
				byte[] headers=null;
				try{
					headers=buildHeaders(connection.response);
					connection.responseStream=connection.response.openStream();
				}catch(Exception e){
					e.printStackTrace();
				}
				try{
					stream.write(headers,0,headers.length);
					stream.flush();
										
					// The body is sent only if the stream opened and has a positive length;
					// otherwise only the headers go out.
					if(connection.responseStream!=null&&connection.response.getLength()>0){
						byte[] buffer=new byte[400000];
						
						int read;
						int count=0;
						try{
							while(!stopped){
								read=connection.responseStream.read(buffer,0,buffer.length);
								if(read==-1)
									break;
								// A zero-byte read is retried after 200 ms rather than treated as
								// the end.
								if(read==0){
									Thread.sleep(200);
									continue;
								}
								count+=read;
								stream.write(buffer, 0, read);
								stream.flush();
							}
						}catch (Exception e) {
							connection.close();
						}
					}
				}catch(Exception e){
						e.printStackTrace();
				}finally{
					// Every response ends by closing the connection, which cancels this writer, so
					// the outer loop stops after one response.
					connection.close();					
				}
			}
			else synchronized(this){try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}}
		}
	}
}
