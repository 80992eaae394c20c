package com.lanrorio.sharedviewer.server;

import b.a.b.a.c_2;
import b.a.b.a.d_2;

import java.io.IOException;
import java.util.List;

public class EntryCollector extends b.a.b.a.a.a.c {
	List entries=null;
	public EntryCollector(String uri, List entries) throws IOException {
		super(uri);
		
		this.entries=entries;
	}
	
	/**
	 * Appends every entry under this path to the shared list. With a null list the entries are
	 * dropped.
	 */
	@Override
	protected void a(c_2 pathEntry, b.a.a.b.ac request, b.a.a.b.r response) {
		d_2[] currentEntries = pathEntry.a();
		if(this.entries!=null) {
			for(d_2 entry:currentEntries) {
				this.entries.add(entry);
			}
		}
	}
}
