/*
 * Describes one remote file or directory by its path and metadata, with a static table of
 * lowercase extensions that classifies paths as movie, music or photo. whatTypeIs takes the text
 * after the last dot in the path, stores the result in the node's type and returns it. getName and
 * isDirectory both derive from the path, where a trailing slash marks a directory unless
 * isDirectory was set.
 */
package com.lanrorio.sharedviewer.media;

import android.graphics.Bitmap;

import com.lanrorio.framework.database.annotation.Ignore;
import com.lanrorio.framework.database.annotation.Primary;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FileNode {
	/**
	 * Used as sets: only the keys matter, and each value is a throwaway Object.
	 */
	static Map movieFormats = new HashMap();
	static Map photoFormats = new HashMap();
	static Map musicFormats = new HashMap();
	
	public static void addMovieFormat(String... fileExts) {
		for (String ext : fileExts) {
			movieFormats.put(ext, new Object());
		}
	}

	public static void addPhotoFormat(String... fileExts) {
		for (String ext : fileExts) {
			photoFormats.put(ext, new Object());
		}
	}

	public static void addMusicFormat(String... fileExts) {
		for (String ext : fileExts) {
			musicFormats.put(ext, new Object());
		}
	}
	
	static {
		FileNode.addMovieFormat(".avi", ".mkv", ".mp4", ".ogm",".flv", ".mpg", ".mpeg", ".mov", ".qt", ".3gp",".m4v", ".wmv", ".rm", ".ram",".rmvb", ".rpx", ".smi", ".smil", ".rpx", ".ts");
		FileNode.addPhotoFormat(".jpg", ".jpeg", ".bmp", ".gif", ".png");
		FileNode.addMusicFormat(".mp3", ".wma", ".ogg", ".ape", ".flac", ".wav", ".m4a");
	}
	
	/**
	 * Checks movies, then music, then photos; for example "/v/Clip.MKV" gives ".mkv" and Movie,
	 * while a path with no dot gives None.
	 */
	public static MediaType whatTypeIs(FileNode node) {
		MediaType result;
		int pos = node.path.lastIndexOf('.');
		if (pos == -1) {
			result = MediaType.None;
		} else {
			// The dot is searched in the whole path, so "/a.b/file" yields ".b/file", which
			// matches no format and gives None.
			String ext = node.path.substring(pos).toLowerCase();
			if (FileNode.movieFormats.containsKey(ext)) {
				result = MediaType.Movie;
			} else if (FileNode.musicFormats.containsKey(ext)) {
				result = MediaType.Music;
			} else if (FileNode.photoFormats.containsKey(ext)) {
				result = MediaType.Photo;
			} else {
				result = MediaType.None;
			}
		}
		node.type=result;
		return result;
	}
	
	@Primary
	public String path;

	public String parent;// 父节点
	public String lastModified;// 最后修改时间
	public String size;// 文件大小
	public boolean isMedia;// 是否媒体文件
	public long duration;// 如果是媒体文件，则有播放时间

	public String title;// 如果是媒体文件，则有标题
	public String artist;// 如果是媒体文件，则有歌手信息

	@Ignore
	public Bitmap thumbnail;
	@Ignore
	public MediaType type;
	@Ignore
	public boolean isNew=false;
	@Ignore
	public boolean isUpdate=false;
	@Ignore
	public int downloadPriority=1;
	
	/**
	 * Null means the answer comes from the path's trailing slash.
	 */
	@Ignore
	public Boolean isDirectory=null;
	
	/**
	 * Drops one trailing slash, takes the last segment and URL-decodes it; for example
	 * "/music/My%20Song.mp3" gives "My Song.mp3" and "/a/b/" gives "b", while paths of two
	 * characters or fewer are decoded whole.
	 */
	public String getName() {
		String name = this.path;
		if (name.length() > 2) {
			if (name.charAt(name.length() - 1) == '/') {
				name = name.substring(0, name.length() - 1);
			}
			int pos = name.lastIndexOf('/');
			name = name.substring(pos + 1);
		}
		
		name = URLDecoder.decode(name);
		
		return name;
	}
	
	public boolean isDirectory() {
		if(this.isDirectory!=null) {
			return this.isDirectory;
		}
		return this.path.charAt(this.path.length() - 1) == '/';
	}
	
	/**
	 * Copies the path and stored metadata only; thumbnail, type, the isNew and isUpdate flags,
	 * downloadPriority and isDirectory stay unchanged on the target.
	 */
	public void copyTo(FileNode result) {
		result.path=this.path;
		result.parent=this.parent;
		result.lastModified=this.lastModified;
		result.size=this.size;
		result.isMedia=this.isMedia;
		
		result.duration=this.duration;
		result.title=this.title;
		result.artist=this.artist;
	}
}
