/*
 * Callback that receives a parent node and the items loaded under it.
 */
package com.lanrorio.sharedviewer.media;

import java.util.List;

public interface NodeListener {
	public void onNodesLoaded(FileNode parent,List items);
}
