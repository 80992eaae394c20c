/*
 * Holds one saved server entry in public fields; copy and clone build a new instance with its own
 * createdAt Date, so changing the copy's date leaves the original alone.
 */
package com.lanrorio.sharedviewer.config;

import java.util.Date;

public class ServerInfo  {
	public String name;
	public String address;
	public String path;
	public String description;
	public Date createdAt;
	public boolean active;
	
	public ServerInfo() {
		active=false;
	}
	
	@Override
	public Object clone() {
		return this.copy();
	}
	
	public ServerInfo copy() {
		ServerInfo result=new ServerInfo();
		result.name=this.name;
		result.address=this.address;
		result.path=this.path;
		result.description=this.description;
		result.createdAt=this.createdAt!=null?new Date(this.createdAt.getTime()):null;
		result.active=this.active;
		return result;
	}
}
