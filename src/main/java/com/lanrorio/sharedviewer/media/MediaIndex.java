package com.lanrorio.sharedviewer.media;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaIndex {
	List movies=new ArrayList();
	List music=new ArrayList();
	List photos=new ArrayList();
	public synchronized int getMovieCount() {
		return movies.size();
	}
	public synchronized int getMusicCount() {
		return music.size();
	}
	public synchronized int getPhotoCount() {
		return photos.size();
	}
	
	public synchronized void addNodes(Collection nodes) {
	   	for(FileNode node:(Collection<FileNode>)nodes) {
    		this.addNode(node);
    	}
	}
	
	public synchronized void mergeIndex(MediaIndex index) {
	   	for(Map nodes:(Collection<Map>)index.nodesByParent.values()) {
    		this.addNodes(nodes.values());
    	}
	}
	
    /**
     * Maps each parent path to a map from child path to node; a parent key is dropped once its map
     * becomes empty.
     */
    Map nodesByParent=new HashMap();
    /**
     * Requires a parent path ending in "/": for parent "/a/b/" the new node has path "/a/b/" and
     * parent "/a/", and for "/a/" it has parent "/"; a node directly under "/" gets null.
     */
    synchronized FileNode getParentNode(FileNode node) {
        FileNode result=null;
        if(!node.parent.equals("/")) {
            result=new FileNode();
            result.path=node.parent;
            result.lastModified=node.lastModified;
            result.parent=node.parent.substring(0, node.parent.length()-1);
            result.parent=result.parent.substring(0, result.parent.lastIndexOf('/')+1);
        }
        return result;
    }
   
    void addByType(FileNode node) {
    	if(node.type==MediaType.Movie) {
    		this.movies.add(node);
    	} else if(node.type==MediaType.Music) {
    		this.music.add(node);
    	} else if(node.type==MediaType.Photo) {
    		this.photos.add(node);
    	}
    }
    
    /**
     * Type lists are searched with equals, which FileNode does not override, so only the same
     * object is removed.
     */
    void removeByType(FileNode node) {
    	if(node.type==MediaType.Movie) {
    		this.movies.remove(node);
    	} else if(node.type==MediaType.Music) {
    		this.music.remove(node);
    	} else if(node.type==MediaType.Photo) {
    		this.photos.remove(node);
    	}
    }
    
	public synchronized boolean addNode(FileNode node) {
    	this.addByType(node);
    	FileNode parent=getParentNode(node);
        Map map=(Map) nodesByParent.get(node.parent);
        if(map==null) {
            map=new HashMap();
            nodesByParent.put(node.parent, map);
        }
        map.put(node.path, node);
        if(parent!=null) {
            addNode(parent);
        }
        
        return true;
    }
    
    public synchronized FileNode getNode(String parent, String path) {
        FileNode result=null;
        Map map=(Map) nodesByParent.get(parent);
        if(map!=null) {
            result=(FileNode) map.get(path);
        }
        return result;
    }
    
    public synchronized void removeNode(FileNode node) {
    	this.removeByType(node);
        Map map=(Map) nodesByParent.get(node.parent);
        if(map!=null) {
            map.remove(node.path);
            if(map.isEmpty()) {
                nodesByParent.remove(node.parent);
            }
        }
    }
    
    public synchronized void removeTree(FileNode node) {
    	this.removeNode(node);
    	List removeList=new ArrayList();
        for(String path:(Set<String>)nodesByParent.keySet()) {
        	// Prefix match on parent keys: removing "/a/" drops the keys "/a/" and "/a/b/" with
        	// all their nodes.
        	if(path.startsWith(node.path)) {
        		removeList.add(path);
        	}
        }
        for(String path:(List<String>)removeList) {
        	for(FileNode f:(Collection<FileNode>)((Map)nodesByParent.get(path)).values()) {
        		this.removeByType(f);
        	}
            nodesByParent.remove(path);
        }
    }
    
    /**
     * The returned collection is the live view of the index's map, not a copy, while a missing
     * parent gives a new empty list.
     */
    public synchronized Collection getChildren(String parent) {
        Map map=(Map) nodesByParent.get(parent);
        return map!=null?map.values():new ArrayList();
    }
    
    /**
     * Returns a copy, so callers can change it freely; None or null gives an empty list.
     */
    public synchronized List getNodesByType(MediaType type) {
    	List result=new ArrayList();
    	if(type==MediaType.Movie) {
    		result.addAll(this.movies);
    	} else if(type==MediaType.Music) {
    		result.addAll(this.music);
    	} else if(type==MediaType.Photo) {
    		result.addAll(this.photos);
    	}
    	
    	return result;
    }
	
	public void replaceNodes(List nodes) {
		for(FileNode node:(List<FileNode>)nodes)  {
			// the stored node of that path goes, not only an equal path: the type lists hold objects
			FileNode stored=this.getNode(node.parent, node.path);
			this.removeNode(stored!=null?stored:node);
			
			this.addNode(node);
		}
	}
	
	/**
	 * Each call locks the index on its own, so other threads can see a batch half done.
	 */
	public void removeTrees(List nodes) {
		for(FileNode node:(List<FileNode>)nodes)  {
			this.removeTree(node);
		}
	}
	

}
