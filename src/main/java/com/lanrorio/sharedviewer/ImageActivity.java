/*
 * Shows images in a ViewPager, starting at the page given by the "index" extra. A page number
 * picks an entry in ShareViewerActivity.pendingFiles, and that entry is the key into pathMap for
 * the FileNode to download. Each newly selected page cancels queued downloads and requests its own
 * file. Only the selected fragment shows its high-quality image. The pager and onPageSelected
 * share fragmentsMap to find fragments by page position.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.server.LoadType;
import com.lanrorio.sharedviewer.server.MediaLoader;
import com.lanrorio.sharedviewer.view.ImageFragment;
import com.lanrorio.sharedviewer.view.MyViewPager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ImageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{
	MyViewPager pager;
	ImagePagerAdapter pagerAdapter;
	int currentPage;
	MediaLoader downloadManager;
	/**
	 * Keys are boxed page positions. The pager gets this map through setFragmentsMap.
	 */
	Map fragmentsMap = new HashMap();
	MediaDatabase mediaRepository;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ServerActivity.smbSession == null) {
			startActivity(new Intent(this, ServerActivity.class));
			finish();
			return;
		}

		// Inflate the XML
		setContentView(R.layout.image_activity);
		// Starts at page 0 when no index was passed.
		currentPage = getIntent().getIntExtra("index", 0);

		// The view pager
		pager = (MyViewPager)findViewById(R.id.viewPager);
		pagerAdapter = new ImagePagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setCurrentItem(currentPage);
		pager.setOnPageChangeListener(this);
		pager.setFragmentsMap(fragmentsMap);

		// The download manager
		downloadManager = MediaLoader.getInstance();
		mediaRepository = ServerActivity.smbSession.getCacheStore();
		// Only the starting page's file is downloaded here, after the pager's first layout has made
		// that page the progress listener. Later pages are requested in onPageSelected.
		pager.post(new Runnable() {
			public void run() {
				downloadManager.loadNode((FileNode)ShareViewerActivity.pathMap.get(ShareViewerActivity.pendingFiles.get(currentPage)), LoadType.Download);
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int scrollState) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		currentPage = index;
		// currentPage is boxed to an Integer key, matching how the map is looked up by position.
		ImageFragment current = (ImageFragment)fragmentsMap.get(currentPage);
		for( Iterator i = fragmentsMap.values().iterator(); i.hasNext();){
			ImageFragment item = (ImageFragment)i.next();
			// Every other fragment in the map drops back to its lower-quality image.
			if(item!=current)
				item.showHighQualityImage(false);
		}
		current.showHighQualityImage(true);
		
		// Requests queued for earlier pages are cancelled before the selected page's file is
		// requested.
		downloadManager.scheduleCancel();
		downloadManager.loadNode((FileNode)ShareViewerActivity.pathMap.get(ShareViewerActivity.pendingFiles.get(currentPage)), LoadType.Download);
	}
	
	@Override
	public void onBackPressed() {
		// Downloads still queued are cancelled when leaving the viewer.
		downloadManager.scheduleCancel();
		super.onBackPressed();
	}
	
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
}
