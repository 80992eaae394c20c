package com.lanrorio.sharedviewer.media;

import com.lanrorio.framework.database.annotation.Primary;

/**
 * Cached bytes for one file, keyed by its path.
 */
public class CacheFile {
	@Primary
	public String path;
	
	public byte[] data;
}
