/*
 * PROPFIND request that appends every response of the multistatus reply to the caller's list. When
 * the list is null the responses are dropped, and one list given to several collectors gathers all
 * their responses.
 */
package com.lanrorio.sharedviewer.server;

import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;

import java.io.IOException;
import java.util.List;

public class EntryCollector extends org.apache.jackrabbit.webdav.client.methods.PropFindMethod {
	List entries=null;
	public EntryCollector(String uri, List entries) throws IOException {
		super(uri);
		
		this.entries=entries;
	}
	
	@Override
	protected void processMultiStatusBody(MultiStatus multiStatus, org.apache.commons.httpclient.HttpState state, org.apache.commons.httpclient.HttpConnection conn) {
		MultiStatusResponse[] currentEntries = multiStatus.getResponses();
		if(this.entries!=null) {
			for(MultiStatusResponse entry:currentEntries) {
				this.entries.add(entry);
			}
		}
	}
}
