/*
 * Browses the media of one connected share by folder. Files of the chosen media type are grouped
 * into categories keyed by their parent path and listed in a sliding menu, and the selected
 * category's files fill the main list. The scanner reports changes through onFilesUpdated, which
 * only buffers them. onScanStateChanged later merges them through applyMediaChanges, which keeps
 * categories, categoryByPath and mediaByPath in step and then redraws. Playback runs through
 * playFile and onCompletion, which step through the current category in order and wrap at its end.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.config.ServerInfoStore;
import com.lanrorio.sharedviewer.media.Folder;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.media.MediaScanner;
import com.lanrorio.sharedviewer.media.MediaType;
import com.lanrorio.sharedviewer.media.ScanListener;
import com.lanrorio.sharedviewer.server.LoadType;
import com.lanrorio.sharedviewer.server.MediaLoader;
import com.lanrorio.sharedviewer.server.ProgressListener;
import com.lanrorio.sharedviewer.view.MusicPlayerView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareViewerActivity extends SherlockActivity implements MediaPlayer.OnCompletionListener, ProgressListener, ScanListener {
	
	SlidingMenu slidingMenu;
	ViewGroup menuView;
	ListView contentsList;

	MusicPlayerView musicPlayerView;
	ActionViewHolder toggleView;
	/**
	 * categories keeps display order, and categoryByPath indexes the same Folder objects by path
	 * (a node's parent path, ending in '/'). Both must be changed together.
	 */
	List<Folder> categories = new ArrayList<Folder>();
	Map<String, Folder> categoryByPath = new HashMap<String, Folder>();

	CategoryAdapter categoryAdapter;

	boolean ready = true;

	MediaScanner mediaManager;
	MediaDatabase mediaRepository;
	ShareViewerAdapter contentAdapter;

	Handler mainHandler = new Handler(Looper.getMainLooper());
	boolean exiting = false;
	
	/**
	 * Set from ShareLooperThread once it runs; onDestroy quits workerLooper to end that thread.
	 */
	Handler workerHandler;
	Handler uiHandler;
	Looper workerLooper;

	/**
	 * Stays Movie when the intent's type extra is missing or unrecognised.
	 */
	MediaType mediaType = MediaType.Movie;
	/**
	 * Null until showCategory runs. playFile and ThumbnailLoadThread read its children, so both
	 * need a category to have been shown first.
	 */
	Folder currentCategory = null;

	FileNode currentFile;
	/**
	 * The same list object as currentCategory.children at the last playFile call; onCompletion
	 * walks it.
	 */
	List<FileNode> playlist;
	
	public static ArrayList pendingFiles = new ArrayList();
	public static Map pathMap = new HashMap();
	boolean refreshRequested = false;
	/**
	 * Changes buffered by onFilesUpdated until onScanStateChanged merges and clears them.
	 */
	List pendingAdded = new ArrayList<FileNode>();
	List pendingChanged = new ArrayList<FileNode>();
	List pendingRemoved = new ArrayList<FileNode>();

	Drawable movieIcon;
	Drawable photoIcon;
	Drawable musicIcon;
	
	ServerInfo serverConfig;
	
	View.OnClickListener categoryClickListener = new CategoryClickListener(this);
	View.OnClickListener contentClickListener = new ShareViewerItemClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session nothing can be browsed, so control passes to ServerActivity and
		// onCreate returns before any view or handler below is set.
		if (ServerActivity.smbSession == null) {
			startActivity(new Intent(this, ServerActivity.class));
			finish();
			return ;
		}
		
		uiHandler = new Handler(Looper.getMainLooper());
		
		setContentView(R.layout.content_view);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// workerHandler becomes usable only after the new thread has run its first lines.
		new ShareLooperThread(this).start();
		
		// serverConfig is found by the serverIp extra and is dereferenced later in
		// onScanStateChanged.
		String ip = getIntent().getStringExtra("serverIp");
		serverConfig = ServerInfoStore.getInstance(this).findByAddress(ip);
		
		movieIcon = getResources().getDrawable(R.drawable.movie);
		musicIcon = getResources().getDrawable(R.drawable.music);
		photoIcon = getResources().getDrawable(R.drawable.photo);
		
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
		slidingMenu.setFadeDegree(0.35f);

		slidingMenu.setMenu(R.layout.menu_view);

		menuView = (ViewGroup) slidingMenu.getMenu();

		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		slidingMenu.attachToActivity(this, 0);

		musicPlayerView = (MusicPlayerView) findViewById(R.id.musicPlayerView);

		musicPlayerView.setCompletionListener(this);
		
		categoryAdapter = new CategoryAdapter(this);
		ListView categoriesList = (ListView) menuView
				.findViewById(R.id.categoriesList);
		categoriesList.setItemsCanFocus(true);
		categoriesList.setAdapter(categoryAdapter);
		
		contentAdapter = new ShareViewerAdapter(this);
		contentsList = (ListView) findViewById(R.id.contentsList);
		contentsList.setAdapter(contentAdapter);
		contentsList.setItemsCanFocus(true);

		// Opens with the category menu showing, because no category is selected yet.
		slidingMenu.showMenu();

		TextView mediaTypeTv = (TextView) menuView
				.findViewById(R.id.mediaTypeTv);
		// Maps the "movie", "music" and "photo" extras to a MediaType and label. Any other value
		// keeps the default and leaves the label unchanged.
		String type = getIntent().getStringExtra("type");
		if ("movie".equals(type)) {
			mediaType = MediaType.Movie;
			mediaTypeTv.setText("Movie");
		} else if ("music".equals(type)) {
			mediaType = MediaType.Music;
			mediaTypeTv.setText("Music");
		} else if ("photo".equals(type)) {
			mediaType = MediaType.Photo;
			mediaTypeTv.setText("Photo");
		}
		setTitle("");
		musicPlayerView.setVisibility(View.GONE);
		
		
		// The listener is set before the first merge so that later reports are buffered. The first
		// merge loads the current index's nodes of mediaType with empty changed and removed lists.
		// It must come after both adapters exist, because it ends in refreshViews.
		mediaManager = ServerActivity.smbSession.getMediaCache();
		mediaManager.setListener(this);
		mediaRepository = ServerActivity.smbSession.getCacheStore();
		applyMediaChanges(mediaManager.getCurrentIndex().getNodesByType(mediaType), new ArrayList(), new ArrayList());
		MediaLoader.init(this, ServerActivity.smbSession, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaLoader.getInstance().setProgressListener(this);
		// For photos, coming back to the screen queues thumbnail loads again for the open
		// category.
		if (mediaType == MediaType.Photo && MediaLoader.getInstance() != null) {
			if (currentCategory != null) {
				MediaLoader.getInstance().scheduleLoad(currentCategory.children, LoadType.Thumbnail);
			}
		}
		
		refreshViews();
		mediaManager.setListener(this);
		
		updateRefreshButton();
	}
	
	/**
	 * hideSlideMenu true closes the menu to show the list. notifyDataSetInvalidated makes the list
	 * rebuild from the new category. A fresh ThumbnailLoadThread then cancels queued loads and
	 * queues this category's thumbnails.
	 */
	void showCategory(Folder category, boolean hideSlideMenu) {
		currentCategory = category;
		((TextView) findViewById(R.id.content_categoryName))
				.setText(currentCategory.name);
		getSupportActionBar().setTitle(currentCategory.name);
		contentAdapter.notifyDataSetInvalidated();
		
		if (hideSlideMenu)
			slidingMenu.showContent();
		
		new ThumbnailLoadThread(this).start();
	}
	
	AtomicBoolean refreshScheduled = new AtomicBoolean(false);
	/**
	 * Merges refresh requests: while refreshScheduled stays true, further calls post nothing, so
	 * bursts of finished loads cause one refresh after 500 ms.
	 */
	private synchronized void scheduleRefresh() {
		if (refreshScheduled.get() == false) {
			uiHandler.postDelayed(new ShareViewerRefreshTask(this), 500);
			refreshScheduled.set(true);
		}
	}

	@Override
	public void onProgress(FileNode node, float progress) {
		// Only a finished load (progress exactly 1.0f) asks for a refresh; partial progress is
		// ignored.
		if (progress == 1.0f) {
			scheduleRefresh();
		}
	}


	long lastPlayTime = 0;
	/**
	 * Calls within 500 ms of the last accepted call are dropped. For example, with lastPlayTime
	 * 10000, a call at 10300 returns and a call at 10600 plays. The file is loaded on a
	 * ShareViewerLoaderThread, the views are refreshed so the player title changes, and the player
	 * is shown.
	 */
	public void playFile(FileNode fileNode) {
		long current = System.currentTimeMillis();
		if (current - lastPlayTime < 500) {
			return;
		}
		lastPlayTime = current;
		currentFile = fileNode;
		playlist = currentCategory.children;
		new ShareViewerLoaderThread(this).start();
		
		refreshViews();
		
		musicPlayerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Plays the next file and wraps around: with 3 files, finishing index 2 gives (2 + 1) % 3
		// = 0. A file missing from the playlist gives indexOf -1, so index 0 plays. After
		// hidePlayer, currentFile is null and nothing advances. The 500 ms guard in playFile also
		// applies here.
		if (currentFile != null) {
			int pos = playlist.indexOf(currentFile);
			playFile(
					playlist.get((pos + 1) % playlist.size()));
		}
	}

	@Override
	protected void onDestroy() {
		// Both may be null when onCreate returned early for a missing session.
		if (musicPlayerView != null)
			musicPlayerView.release();
		if (workerLooper != null)
			workerLooper.quit();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes a visible player. Only a back press with the player hidden shuts the
		// loader down and finishes.
		if (musicPlayerView.getVisibility() == View.VISIBLE) {
			hidePlayer();
		} else {
			exiting = true;
			MediaLoader.getInstance().scheduleShutdown();
			finish();
		}
	}

	/**
	 * Clearing currentFile stops onCompletion from starting another file and skips the title
	 * update in refreshViews.
	 */
	private void hidePlayer() {
		musicPlayerView.setVisibility(View.GONE);
		musicPlayerView.stop();
		currentFile = null;
	}

	/**
	 * Paths of the nodes already placed in a category. applyMediaChanges skips these when adding
	 * and drops them on removal, so a path can be added again later.
	 */
	Map mediaByPath = new HashMap<String, FileNode>();
	
	private void refreshViews() {
		categoryAdapter.notifyDataSetChanged();
		contentAdapter.notifyDataSetChanged();
		// Without a title the name comes from the last path segment, URL-decoded:
		// "/music/My%20Song.mp3" shows as "My Song.mp3".
		if (currentFile != null)
			musicPlayerView.setTitle(currentFile.title != null ? currentFile.title : URLDecoder.decode(currentFile.path.substring(currentFile.path.lastIndexOf('/') + 1)));
	}

	/**
	 * Only appends to the buffers; nothing is shown until onScanStateChanged merges them. It is
	 * synchronized on the activity, like applyMediaChanges.
	 */
	@Override
	public synchronized void onFilesUpdated(List added,
			List changed, List removed) {
		pendingAdded.addAll(added);
		pendingChanged.addAll(changed);
		pendingRemoved.addAll(removed);
	}
	
	/**
	 * Merges in three passes (added, then changed, then removed) and redraws once at the end.
	 * Every list element must be a FileNode.
	 */
	public synchronized void applyMediaChanges(List added, List changed,
			List removed) {
		long time = System.currentTimeMillis();
		for (Object obj : added) {
			FileNode node = (FileNode) obj;
			// Skips other media types and paths already indexed, so a file reported twice lands in
			// its category once.
			if (node.type == mediaType && !mediaByPath.containsKey(node.path)) {
				String parent = node.parent;
				// The parent must end with one separator. "/videos/holiday/" loses its last
				// character to give "/videos/holiday", then keeps the text after the last '/',
				// which is "holiday". The root "/" is used as is.
				if (!parent.equals("/")) {
					parent = node.parent;
					parent = parent.substring(0, parent.length() - 1);
					parent = parent.substring(parent.lastIndexOf('/') + 1);
				}
				String name = URLDecoder.decode(parent);

				// Categories are keyed by the full parent path, not the short name, so two
				// "holiday" folders in different places stay apart.
				Folder category = categoryByPath.get(node.parent);
				if (category == null) {
					category = new Folder(name, node.parent);
					categories.add(category);
					categoryByPath.put(node.parent, category);
				}
				category.children.add(node);
				mediaByPath.put(node.path, node);
			}
		}
		for (Object obj : changed) {
			FileNode file = (FileNode) obj;
			// The matching file is looked up by path inside its category, and only lastModified
			// and size are copied. Files whose category or path is not found are ignored.
			Folder category = categoryByPath.get(file.parent);
			if (category != null) {
				for (int i = 0; i < category.children.size(); ++i) {
					FileNode node = (FileNode) category.children.get(i);
					if (node.path.equals(file.path)) {
						node.path = file.path;
						node.lastModified = file.lastModified;
						node.size = file.size;
						break;
					}
				}
			}
		}
		for (Object obj : removed) {
			FileNode node = (FileNode) obj;
			// isMedia marks a single file; anything else is treated as a folder whose categories
			// all go.
			if (node.isMedia) {
				Folder category = categoryByPath.get(node.parent);
				if (category != null) {
					// delete file from category
					for (int i = 0; i < category.children.size(); ++i) {
						if (((FileNode) category.children.get(i)).path.equals(node.path)) {
							category.children.remove(i);
							break;
						}
					}
					
					// delete category if it's empty
					if (category.children.size() == 0) {
						// An emptied category is dropped from both the map and the list.
						categoryByPath.remove(category.path);
						categories.remove(category);
					}
				}
			} else {
				// delete category by path
				List<Folder> deleteList = new ArrayList<Folder>();
				// Matches are collected first and removed after the loop, because removing from
				// categories inside this for-each would throw ConcurrentModificationException.
				for (Folder category : categories) {
					// Plain prefix match: removing "/videos/" drops the categories "/videos/" and
					// "/videos/holiday/".
					if (category.path.startsWith(node.path)) {
						deleteList.add(category);
					} else {
						Log.d("", "");
						
					}
				}
				for (Folder category : deleteList) {
					categoryByPath.remove(category.path);
					categories.remove(category);
					// its files are forgotten too, so they can be added again
					for (Object child : category.children)
						mediaByPath.remove(((FileNode) child).path);
				}
			}
			
			// The removed node's own path is forgotten in every case.
			mediaByPath.remove(node.path);
		}
		Log.d("", "change media spend time: "
				+ (System.currentTimeMillis() - time) + " ms.");

		time = System.currentTimeMillis();
		refreshViews();
		Log.d("",
				"update views spend time: "
						+ (System.currentTimeMillis() - time) + " ms.");
	}


	@Override
	public void onScanStateChanged(boolean online) {
		Log.d("", "syncCompleted");
		
		// At the end of an offline load, a server not yet marked active triggers a media
		// refresh. It is then stored back as active by removing it by name and adding it again.
		if (!online) {
			if (!serverConfig.active) {
				refreshMedia();
				
				ServerInfoStore store = ServerInfoStore.getInstance(this);
				serverConfig.active = true;
				store.removeByName(serverConfig.name);
				store.addServer(serverConfig);
				store.save();
			}
		}
		
		updateRefreshButton();
		// The buffers are cleared only after applyMediaChanges has finished iterating them.
		if (pendingAdded.size() > 0 || pendingChanged.size() > 0 || pendingRemoved.size() > 0) {
			applyMediaChanges(pendingAdded, pendingChanged, pendingRemoved);				
			pendingAdded.clear();
			pendingChanged.clear();
			pendingRemoved.clear();
		}
	}

	public void refreshMedia() {
		mediaManager.resume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		// toggleView exists only once the menu is created, which is why updateRefreshButton checks
		// it for null.
		toggleView = new ActionViewHolder();
		toggleView.menuItem = menu.findItem(R.id.refresh);
		toggleView.actionView = LayoutInflater.from(this).inflate(R.layout.progress_view, null);
		updateRefreshButton();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("", "select " + item.getItemId());
		
		// Home acts like back; refresh resumes the scanner and updates the button at once.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.refresh:
			mediaManager.resume();
			updateRefreshButton();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Passes false to toggleActionView while the scanner reports scanning and true otherwise, and
	 * does nothing before the options menu exists.
	 */
	private void updateRefreshButton() {
		if (toggleView != null) {
			if (mediaManager.isScanning()) {
				toggleView.toggleActionView(false);
			} else {
				toggleView.toggleActionView(true);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the menu width from resources again, so a value that differs by configuration
		// takes effect.
		slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics sees each visible period of the screen.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
