/*
 * Keeps the saved server list as one lazily created instance, read once from shared preferences,
 * where it is stored as XStream XML passed through AesUtil.encrypt with secretKey. Lookups return
 * copies of the matching entry, while getServers hands out the live list itself. Adds, removals
 * and flag changes only alter memory until save writes the whole list back under the same key;
 * clearActive saves by itself.
 */
package com.lanrorio.sharedviewer.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanrorio.framework.util.AesUtil;
import com.lanrorio.framework.util.PreferenceHelper;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServerInfoStore {
	private static ServerInfoStore instance=null;
	public static String secretKey="YOUR_SECRET_KEY";
	private List servers=new ArrayList();
	XStream xstream;
	SharedPreferences preferences;
	
	private ServerInfoStore(Context context) {
		xstream=new XStream();
		
		// The context of the first getInstance call fixes these preferences; contexts passed to
		// later calls are ignored.
		preferences=PreferenceHelper.getPrefs(context);
		String serverListStr=preferences.getString("serverInfoList", null);
		if(serverListStr!=null) {
			serverListStr=AesUtil.decrypt(secretKey, serverListStr);
			servers=(List) xstream.fromXML(serverListStr);
		}
	}
	
    public static ServerInfoStore getInstance(Context context) {
    	if(instance==null) {
    		instance=new ServerInfoStore(context);
    	}
    	return instance;
    }
    

    /**
     * Returns the stored list itself, so callers can change entries directly, and such changes are
     * only kept on disk after save.
     */
    public synchronized List getServers() {
    	return this.servers;
    }
	
    public synchronized ServerInfo findByName(String name) {
    	if(name!=null) {
    		for(Iterator i=servers.iterator();i.hasNext();) {
    			ServerInfo info=(ServerInfo) i.next();
    			if(name.equals(info.name)) {
    				// A copy is returned, so editing it does not change the stored entry; update
    				// by removing and re-adding it.
    				return info.copy();
    			}
    		}
    	}
    	
    	return null;
    }
    
    public synchronized ServerInfo findByAddress(String address) {
    	if(address!=null) {
    		for(Iterator i=servers.iterator();i.hasNext();) {
    			ServerInfo info=(ServerInfo) i.next();
    			if(address.equals(info.address)) {
    				return info.copy();
    			}
    		}
    	}
    	
    	return null;
    }
    

    /**
     * Duplicates are not checked, and the entry is not persisted until save is called.
     */
    public synchronized void addServer(ServerInfo server) {
    	servers.add(server);
    }
    
    public synchronized void removeByName(String name) {
    	if(name!=null) {
    		for(Iterator i=servers.iterator();i.hasNext();) {
    			ServerInfo info=(ServerInfo) i.next();
    			if(name.equals(info.name)) {
    				// Only the first match is removed; the break stops iteration, because the list
    				// has changed under the iterator and another next() would throw on an
    				// ArrayList.
    				servers.remove(info);
    				break;
    			}
    		}
    	}
    }
    
    public synchronized void removeByAddress(String address) {
    	if(address!=null) {
    		for(Iterator i=servers.iterator();i.hasNext();) {
    			ServerInfo info=(ServerInfo) i.next();
    			if(address.equals(info.address)) {
    				servers.remove(info);
    				break;
    			}
    		}
    	}
    }
    
    public synchronized void save() {
    	String xml=xstream.toXML(servers);
    	xml=AesUtil.encrypt(secretKey, xml);
    	// Writes synchronously with commit, so the preference holds the new list when save
    	// returns.
    	preferences.edit().putString("serverInfoList", xml).commit();
    }
    
	public synchronized void clearActive() {
		for(Iterator i=servers.iterator();i.hasNext();) {
			ServerInfo info=(ServerInfo) i.next();
			info.active=false;
		}
		
		this.save();
	}
    
}
