/*
 * One read cursor into a StreamPool's remote file, reopening the file at its current offset when
 * needed. read advances position with every chunk, so the pool can match later requests to this
 * cursor. A stream left idle for over five seconds, or one that threw, is closed and reopened with
 * up to three attempts.
 */
package com.lanrorio.sharedviewer.server;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class StreamItem  {
	final StreamPool pool;
	long lastRead;
	public StreamItem(StreamPool pool,long pos) {
		this.pool=pool;
		this.lastRead=0;
		this.errorCount=0;
		
		long start=System.currentTimeMillis();
		position=pos;
		Log.d("","StreamItem new: "+pos+", time:"+(System.currentTimeMillis()-start));
	}
	
	long position;
	
	InputStream input;
	StreamSource connection;
	int errorCount=0;
	private void reconnect(boolean force) {
		long now=System.currentTimeMillis();
		// lastRead starts at 0, so the first read always opens the connection.
		if(now-this.lastRead>1000*5 || force) {
			this.lastRead=now;
			close();
			
			int attempt=0;
			while(attempt<3) {
				try {
					connection=pool.source.openFile(pool.path, position);
					input=connection.openStream();
					if(input!=null) {
						break;
					}	
				}catch(Exception ex) {
					ex.printStackTrace();
					
					if(connection!=null) {
						connection.close();
						connection=null;
					}
				}
				attempt++;
			}
		} else {
			this.lastRead=now;
		}
	}
	
	public void close() {
		Log.d("","StreamItem close");
		if(connection!=null) {
			connection.close();
			connection=null;
		}
	}
	
	public int read(byte[] buf,int offset,int count) throws IOException {
		// At or past the file end nothing is read and -1 is returned.
		if(position>=pool.fileSize) {
			return -1;
		}
		int bytesRead=0;
		while(true) {
			reconnect(false);
			
			try {
				int result=input.read(buf,offset+bytesRead,count-bytesRead);
				
				errorCount=0;
				if(result==-1) {
					break;
				}
				
				bytesRead+=result;
				// Advanced with each read, so a reconnect, even within this call, resumes at the
				// right offset.
				position+=result;
				// Loops until count bytes are read or the file end is reached, so one call can
				// span several underlying reads.
				if(count==bytesRead || (position>=pool.fileSize)) {
					break;
				}
				
			}catch(Exception ex) {
				Log.d("","read: offset="+offset+", startPos="+position+",fileSize="+pool.fileSize);
				ex.printStackTrace();
				
				// Counts failures in a row: the fifth one without a successful read between
				// throws, since errorCount goes 0 to 4 first.
				if(errorCount>3) {
					throw new IOException("can't connect to the server");
				}
				
				errorCount++;
				//force reconnect
				reconnect(true);
			}
		}
		return bytesRead;
	}
}
