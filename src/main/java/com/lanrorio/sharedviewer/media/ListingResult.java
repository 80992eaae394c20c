/*
 * Result holder for a listed node, its items and a count that starts at zero.
 */
package com.lanrorio.sharedviewer.media;

import java.util.List;

public class ListingResult {
	public List<FileNode> items;
	public int count=0;
	public FileNode node;
}
