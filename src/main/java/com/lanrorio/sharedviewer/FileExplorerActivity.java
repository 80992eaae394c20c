/*
 * Browses a remote share one folder at a time and plays music files in an embedded player.
 * directoryStack holds the opened levels, and directoryBar mirrors them with one path item per
 * level, leaving out the bottom placeholder. enterDirectory pushes a level and adds a bar item,
 * then posts the listing load to the worker handler. exitDirectory pops levels and bar items
 * together. MediaLoader progress events are merged into one delayed repaint guarded by
 * refreshPending. The activity needs ServerActivity.smbSession and hands off to ServerActivity
 * when it is missing.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.config.ServerInfoStore;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.ListingResult;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.media.MediaScanner;
import com.lanrorio.sharedviewer.media.MediaType;
import com.lanrorio.sharedviewer.server.LoadType;
import com.lanrorio.sharedviewer.server.MediaLoader;
import com.lanrorio.sharedviewer.server.ProgressListener;
import com.lanrorio.sharedviewer.view.DirectoryItemView;
import com.lanrorio.sharedviewer.view.MusicPlayerView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileExplorerActivity extends SherlockActivity implements MediaPlayer.OnCompletionListener, ProgressListener{
	ListView fileList;
	FileExplorerAdapter fileListAdapter;
	LinearLayout directoryBar;
	/**
	 * The bottom entry is an empty placeholder and root sits above it, so a size of 2 means root
	 * is showing.
	 */
	Stack<ListingResult> directoryStack = new Stack<ListingResult>();
	/**
	 * onCompletion picks the track after currentFile from this list, wrapping to the start.
	 */
	List playlist = new ArrayList();

	ServerInfo serverInfo;
	MediaScanner mediaSource; 
	MediaDatabase thumbnailSource;
	
	Drawable movieIcon;
	Drawable musicIcon;
	Drawable photoIcon;
	Drawable folderIcon;
	Drawable unknownIcon;
	Handler uiHandler;
	Looper workerLooper;
	/**
	 * loadDirectory posts folder loads here, so it has to be set before any folder is entered.
	 */
	Handler workerHandler;
	TextView loadingText;
	Thread listenerThread = new ExplorerLooperThread(this);
	Thread workerThread = new FileExplorerLooperThread(this);
	View.OnClickListener itemClickListener = new FileExplorerItemClickListener(this);
	MusicPlayerView musicPlayer;
	FileNode currentFile;
	/**
	 * Set by scheduleRefresh. While it is true, further progress events post no second refresh
	 * task.
	 */
	AtomicBoolean refreshPending = new AtomicBoolean(false);
	Looper listenerLooper;
	Handler handler;
	/**
	 * Only the keys matter here; each value is null.
	 */
	Map ignoredNames = new HashMap();
	final Object lock = new Object();
	/**
	 * Time of the last accepted playFile call, used to drop repeated taps.
	 */
	long lastActionTime = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ServerActivity.smbSession == null) {
			startActivity(new Intent(this, ServerActivity.class));
			finish();
			return;
		}
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		String ip = getIntent().getStringExtra("serverIp");
		serverInfo = ServerInfoStore.getInstance(this).findByAddress(ip);
		getSupportActionBar().setTitle(serverInfo.name);
		
		// Setup the UI
		setContentView(R.layout.file_explorer_activity);
		
		musicPlayer = (MusicPlayerView)findViewById(R.id.musicPlayerView);
		musicPlayer.setCompletionListener(this);
		musicPlayer.setVisibility(View.GONE);

		loadingText = (TextView)findViewById(R.id.loadingTv);
		loadingText.setVisibility(View.GONE);
		
		// Names of system files added as keys of ignoredNames.
		ignoredNames.put(".DS_Store", null);
		ignoredNames.put("._.DS_Store", null);
		ignoredNames.put("Thumbs.db", null);
		ignoredNames.put("desktop.ini", null);

		// Init variables
		uiHandler = new Handler(Looper.getMainLooper());
		listenerThread.start();
		workerThread.start();
		mediaSource = ServerActivity.smbSession.getMediaCache();
		thumbnailSource = ServerActivity.smbSession.getCacheStore();
		movieIcon = getResources().getDrawable(R.drawable.movie);
		musicIcon = getResources().getDrawable(R.drawable.music);
		photoIcon = getResources().getDrawable(R.drawable.photo);
		folderIcon = getResources().getDrawable(R.drawable.folder);
		unknownIcon = getResources().getDrawable(R.drawable.unknow);
		
		// content
		ListingResult res = new ListingResult();
		res.node = new FileNode();
		res.items = new ArrayList();
		directoryStack.push(res);
		fileListAdapter = new FileExplorerAdapter(this);
		fileList = (ListView)findViewById(R.id.fileList);
		fileList.setAdapter(fileListAdapter);
		directoryBar = (LinearLayout)findViewById(R.id.directoryList);

		// show
		ListingResult root = new ListingResult();
		root.node = new FileNode();
		root.node.path = "/";
		root.items = new ArrayList();
		enterDirectory(root);
	}

	private void loadDirectory(ListingResult node){
		workerHandler.post(new FolderLoadTask(this, node));
	}
	
	@Override
	public void onBackPressed() {
		// An open player is closed first. At root (stack size 2) the activity closes, and deeper
		// down one level is popped.
		if(musicPlayer.getVisibility()==View.VISIBLE)
			stopPlayer();
		else
			if(directoryStack.size()<=2)
				super.onBackPressed();
			else
				exitDirectory(null);
	}

	private void registerMediaListener(){
		MediaLoader.init(this, ServerActivity.smbSession, 1);
		MediaLoader.getInstance().setProgressListener(this);
	}

	/**
	 * Only nodes whose type is not MediaType.None are queued for thumbnails. Nothing is queued if
	 * MediaLoader has not been set up.
	 */
	final void queueThumbnails(){
		ArrayList mediaItems = new ArrayList();
		ListingResult folder = directoryStack.lastElement();
		for(ListIterator iter = folder.items.listIterator(); iter.hasNext(); ){
			FileNode node = (FileNode)iter.next();
			if(node.type != MediaType.None)
				mediaItems.add(node);
		}
		if(MediaLoader.getInstance()!=null)
			MediaLoader.getInstance().scheduleLoad(mediaItems, LoadType.Thumbnail);
	}

	/**
	 * The scroll position is saved into the old top level before the push, because setSelection
	 * then reads the new level's count.
	 */
	final void enterDirectory(ListingResult newDir){
		loadingText.setVisibility(View.VISIBLE);

		// The media player
		stopPlayer();
		registerMediaListener();

		// Remember the scroll position of the current folder
		directoryStack.lastElement().count = fileList.getFirstVisiblePosition();
		// Content
		directoryStack.push(newDir);

		// Path bar
		DirectoryItemView itemView = new DirectoryItemView(this);
		itemView.setOnClickListener(new PathClickListener(this, newDir));
		TextView nameText = (TextView)itemView.findViewById(R.id.name);
		nameText.setText(newDir.node.getName());
		directoryBar.addView(itemView);

		// Refresh data
		loadDirectory(newDir);
		fileListAdapter.notifyDataSetChanged();
		fileList.setSelection(directoryStack.lastElement().count);
		
		// With n bar items after the add, item n-2 becomes last-but-one and item n-3 loses that
		// mark. For example, when n is 3, item 1 is marked and item 0 is cleared.
		int lastItemIndex = directoryBar.getChildCount();
		if (lastItemIndex > 1) {
			DirectoryItemView preItem = (DirectoryItemView) directoryBar.getChildAt(lastItemIndex - 2);
			itemView.setPreItem(preItem);
			preItem.setLast(false);
			preItem.setLastButOne(true);
			if (lastItemIndex > 2) {
				((DirectoryItemView) directoryBar.getChildAt(lastItemIndex - 3)).setLastButOne(false);
			}
		}
		itemView.setLast(true);
		itemView.requestFocus();
		
		// Scrolling the path bar is posted to the main thread 100 ms later.
		uiHandler.postDelayed(new PathBarScrollTask(this), 100);
	}

	/**
	 * A null node pops exactly one level. Otherwise levels are popped until node is on top, with
	 * at most size-1 pops so the placeholder stays. For [base, root, a, b], exitDirectory(root)
	 * pops b and a, removing their two bar items.
	 */
	final void exitDirectory(ListingResult node){
		loadingText.setVisibility(View.GONE);
		stopPlayer();
		registerMediaListener();

		// Content
		int size = directoryStack.size();
		for(int i =0; i< size - 1; i++){
			if(directoryStack.lastElement()==node)
				break;

			directoryStack.pop();
			directoryBar.removeViewAt(directoryBar.getChildCount() - 1);
			if(node==null)
				break;
		}

		// Thumbnails are queued again for the level now on top.
		queueThumbnails();

		// Refresh data
		fileListAdapter.notifyDataSetChanged();
		fileList.setSelection(directoryStack.lastElement().count);

		// The focus
		int lastItemIndex = directoryBar.getChildCount();
		// The new last bar item gets the last mark and the focus, and the item before it is marked
		// last-but-one.
		if (lastItemIndex > 0) {
			DirectoryItemView lastItem = (DirectoryItemView) directoryBar.getChildAt(lastItemIndex - 1);
			lastItem.setLast(true);
			lastItem.requestFocus();
			if (lastItemIndex > 1) {
				((DirectoryItemView) directoryBar.getChildAt(lastItemIndex - 2)).setLastButOne(true);
			}
		}
	    uiHandler.postDelayed(new PathBarScrollRunnable(this), 100);
	}

	@Override
	protected void onDestroy() {
		// Quitting both loopers lets their threads finish. Neither is set when onCreate found no
		// session.
		if (workerLooper != null)
			workerLooper.quit();
		if (listenerLooper != null)
			listenerLooper.quit();
		if(MediaLoader.getInstance()!=null)
			MediaLoader.getInstance().scheduleShutdown();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This activity registers again as MediaLoader's progress listener and requeues thumbnails
		// before repainting.
		registerMediaListener();
		queueThumbnails();
		fileListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProgress(FileNode node, float progress) {
		// Only a finished item (progress exactly 1.0) triggers a repaint; partial progress is
		// ignored.
		if(progress==1.0f){
			// Repaint
			scheduleRefresh();
		}
	}
	
	/**
	 * synchronized so two callers cannot both find the flag false and each post a task. All
	 * completions inside the 500 ms delay share one repaint.
	 */
	private synchronized void scheduleRefresh(){
		if(refreshPending.get())
			return;
		else{
			uiHandler.postDelayed(new FileExplorerRefreshTask(this), 500);
			refreshPending.set(true);
		}
	}

	public void playFile(FileNode node){
		long time = System.currentTimeMillis();
		// A second call within 500 ms of the last accepted one is dropped. For example, a call at
		// 1300 after one at 1000 is ignored.
		if(time - lastActionTime < 500)
			return;
		lastActionTime = time;
		currentFile = node;
		new FileExplorerLoaderThread(this).start();
		musicPlayer.setVisibility(View.VISIBLE);
		// Without a title, the text after the last slash is URL-decoded, so "/music/My%20Song.mp3"
		// is shown as "My Song.mp3".
		musicPlayer.setTitle(currentFile.title!=null? currentFile.title: URLDecoder.decode(currentFile.path.substring(currentFile.path.lastIndexOf('/') + 1)));
		fileListAdapter.notifyDataSetChanged();
	}

	public void stopPlayer(){
		musicPlayer.setVisibility(View.GONE);
		musicPlayer.stop();
		// With currentFile cleared, onCompletion starts no next track.
		currentFile = null;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(currentFile!=null){
			int index = playlist.indexOf(currentFile);
			// The index wraps: after the last of 5 tracks (index 4) comes index 0. A file not in
			// the list gives -1 and so plays the first track.
			playFile((FileNode)playlist.get((index + 1) % playlist.size()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn;
		switch (item.getItemId()) {
		// Home stops the player and leaves the activity at any depth, unlike the back key.
		case android.R.id.home:
			stopPlayer();
			super.onBackPressed();
			rtn = true;
			break;
		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;
	}


}
