/*
 * Thread that polls a connection's socket and hands each batch of available bytes to the listener
 * as one request, then wakes the writer.
 */
package com.lanrorio.sharedviewer.server;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class RequestReader extends Thread {
	boolean stopped=false;
	final Connection connection;
	
	RequestReader(Connection connection){
		this.connection=connection;
	}

	public void cancel(){
		stopped=true;
		this.interrupt();
	}
	
	/**
	 * Fills exactly limit bytes, looping over short reads; it throws EOFException if the stream
	 * ends first.
	 */
	byte[] readFully(DataInputStream in, int limit) throws IOException{		  
	    byte[] result=new byte[limit];
	    int off=0;
	    int read=0;
	    do{
		    read=in.read(result,off,limit-off);
		    if(read==-1)
		    	throw new EOFException();
		    else off+=read;
	    }while(off<limit);
	    
	    return result;
	}
	
	@Override
	public void run(){
		DataInputStream stream=null;
		
		// Up to three attempts to get the socket stream; if all fail, the listener hears a network
		// error and the thread ends.
		for(int i=0;i<3;i++){
			try {
				stream=new DataInputStream(connection.socket.getInputStream());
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
			try{
				// Polls every 20 ms; whatever bytes are buffered at that moment are passed as one
				// request.
				int len=stream.available();
				if(len!=0){
					if(connection.listener!=null){
						connection.listener.onRequest(readFully(stream,len),connection);
					}
					connection.writer.wakeUp();
				}
				else Thread.sleep(20);
			}catch (Exception e) {
				connection.close();
			}
		}
	}
}
