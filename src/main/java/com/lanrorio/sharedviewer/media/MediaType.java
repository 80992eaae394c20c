/*
 * Media kinds that FileNode.whatTypeIs can assign, with None for anything unmatched.
 */
package com.lanrorio.sharedviewer.media;

public enum MediaType {
	None,
	Movie,
	Photo,
	Music
}
