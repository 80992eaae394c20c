/*
 * Holder for a named directory path with its list of children and an item count that starts at
 * zero.
 */
package com.lanrorio.sharedviewer.media;

import java.util.ArrayList;
import java.util.List;

public class Folder {
	public String name; // 目录名
	public String path; // 目录路径
	public List children = new ArrayList();
	public int itemCount=0;
	
	public Folder(){}
	
	public Folder(String name,String path) {
		this.name=name;
		this.path=path;
	}
}
