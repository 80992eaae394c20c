/*
 * Server home screen whose buttons open ShareViewerActivity with a media type, or
 * FileExplorerActivity, each passing the server address. The activity listens to the session's
 * MediaScanner, which is refreshed only once per session through the static dataLoaded flag. Scan
 * callbacks are merged into MenuRefreshTask posts guarded by refreshPending. Pressing back shuts
 * the session down and clears dataLoaded, so the next session scans again.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.config.ServerInfoStore;
import com.lanrorio.sharedviewer.media.MediaScanner;
import com.lanrorio.sharedviewer.media.ScanListener;
import com.lanrorio.sharedviewer.view.ScanMediaDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MenuActivity extends SherlockActivity implements View.OnClickListener, ScanListener {
	View movieButton;
	TextView movieText;
	View musicButton;
	TextView musicText;
	View photoButton;
	TextView photoText;
	View explorerButton;
	
	ServerInfo serverInfo; 
	ServerInfoStore serverManager;
	/**
	 * Static, so it survives a new instance of the activity. Only onBackPressed sets it back to
	 * false.
	 */
	static boolean dataLoaded = false;
	MediaScanner mediaSource;
	Handler handler;
	AtomicBoolean refreshPending = new AtomicBoolean(false);
	ScanMediaDialog loadingDialog;
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		if (ServerActivity.smbSession == null) {
			startActivity(new Intent(this, ServerActivity.class));
			finish();
			return;
		}

		// Inflate the UI
		setContentView(R.layout.menu_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		handler = new Handler(Looper.getMainLooper());
		loadingDialog = new ScanMediaDialog(this);
		
		// FInd the views and set the listeners
		movieButton = findViewById(R.id.movieBtn);
		musicButton = findViewById(R.id.musicBtn);
		photoButton = findViewById(R.id.photoBtn);
		explorerButton = findViewById(R.id.explorerBtn);
		movieText = (TextView)findViewById(R.id.movieTextView);
		musicText = (TextView)findViewById(R.id.musicTextView);
		photoText = (TextView)findViewById(R.id.photoTextView);
		movieButton.setOnClickListener(this);
		musicButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		explorerButton.setOnClickListener(this);
		
		// Server information
		String ip = getIntent().getStringExtra("serverIp");
		serverManager = ServerInfoStore.getInstance(this);
		serverInfo = serverManager.findByAddress(ip);
		getSupportActionBar().setTitle(serverInfo.name);
		
		// Read the statistics in the background
		mediaSource = ServerActivity.smbSession.getMediaCache();
		mediaSource.setListener(this);
		// The scan starts only on the first creation in a session.
		if(!dataLoaded){
			mediaSource.refresh();
			dataLoaded = true;
		}
	}
	
	/**
	 * synchronized so only one refresh task is queued at a time. Calls made while one is pending
	 * are dropped, even when they ask for a shorter delay.
	 */
	private synchronized void scheduleRefresh(int delay){
		if(refreshPending.get())
			return;
		else{
			handler.postDelayed(new MenuRefreshTask(this), delay);
			refreshPending.set(true);
		}
	}

	@Override
	public void onFilesUpdated(List images, List musics, List videos) {
		// File updates wait 500 ms, so a burst of them causes one repaint.
		scheduleRefresh(500);
	}
	@Override
	public void onScanStateChanged(boolean online) {
		// The end of an online scan repaints at once and closes the scan dialog opened from the
		// refresh menu.
		if(online){
			scheduleRefresh(0);
			loadingDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		if(v == explorerButton){
			Intent intent = new Intent(this, FileExplorerActivity.class);
			intent.putExtra("serverIp", serverInfo.address);
			startActivity(intent);
			return;
		}else{
			// Only the four buttons have this listener, so type ends up as one of the three names.
			String type = null;
			if(v == movieButton)
				type = "movie";
			else if(v == musicButton)
				type = "music";
			else if(v == photoButton)
				type = "photo";

			Intent intent = new Intent(this, ShareViewerActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("serverIp", serverInfo.address);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The listener is set again on return, and the screen repaints with no delay.
		mediaSource.setListener(this);
		scheduleRefresh(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater menuInflater = getSupportMenuInflater();
	    menuInflater.inflate(R.menu.main, menu);
	    return true;
	}

	@Override
	public void onBackPressed() {
		// Ends the session and clears dataLoaded before the activity closes.
		ServerActivity.smbSession.shutdown();
		dataLoaded = false;
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rtn;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes through onBackPressed, so it also shuts the session down.
			onBackPressed();
			rtn = true;
			break;
		case R.id.refresh:
			// Resumes scanning and shows the scan dialog, which onScanStateChanged(true)
			// dismisses.
			mediaSource.resume();
			loadingDialog.show();
			loadingDialog.setOnDismissListener(new MenuDismissListener(this));
			rtn = true;
			break;
		default:
			rtn = super.onOptionsItemSelected(item);
			break;
		}
		return rtn;
	}
}
