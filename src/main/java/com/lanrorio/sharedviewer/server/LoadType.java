/*
 * Names the two kinds of work a LoadTask does.
 */
package com.lanrorio.sharedviewer.server;

public enum LoadType {
	Thumbnail,
	Download
}
