/*
 * Drives the settings screen the way a user reaches it: a server screen is started once per test
 * instance, its settings menu item yields an intent, and that intent builds a SettingActivity.
 * Preferences are changed by clicking the matching row in the preference list and confirming its
 * dialog, with the main looper idled after each step so posted work has run before the asserts.
 * One test checks the search-depth field's parsing and summary, the cache-size summary and
 * clearing, and the rate and home actions. The other checks that the system-volume and thumbnail
 * switches change what an SMB listing and the file explorer show.
 */
package com.lanrorio.sharedviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ListAdapter;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.config.ServerInfoStore;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaScanner;
import com.lanrorio.sharedviewer.server.SmbSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.*;

/** The settings screen opened from the server screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Kept across open() calls within one test, so a second open() reuses this server screen and
	 * only builds a new settings activity; JUnit makes a new instance for each test method, so
	 * each test starts its own.
	 */
	ServerActivity server;

	SettingActivity open() throws Exception {
		if (server == null)
			server = Host.startServerScreen();
		// The app's statics outlive Robolectric's application from one test method to the next.
		PreferenceHelper.getPrefs(server);
		// The settings item makes the server screen start SettingActivity; getNextStartedActivity
		// pops that intent so buildActivity can use it.
		server.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.setting)));
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(server).getNextStartedActivity()).setup().get();
		// Runs the tasks posted during setup before the caller reads any summary.
		shadowOf(Looper.getMainLooper()).idle();
		return s;
	}

	/**
	 * Clicks the adapter position whose item is the very Preference object found under key; a key
	 * with no row clicks nothing, and the looper is idled either way.
	 */
	static void click(SettingActivity s, String key) {
		ListAdapter a = s.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) == s.findPreference(key))
				s.getListView().performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the depth dialog, types the text, presses OK and returns the scanner's static depth,
	 * the stored text and the summary joined by spaces; the asserts show that "-1" and "two" after
	 * "0" leave 0 in all three, not the typed text.
	 */
	static String depth(SettingActivity s, String typed) {
		click(s, "pref_directory_search_depth");
		s.directorySearchDepthPref.getEditText().setText(typed);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return MediaScanner.searchDepth + " " + s.directorySearchDepthPref.getText() + " " + s.directorySearchDepthPref.getSummary();
	}

	/**
	 * Only the length matters: the file is made or cut to exactly size bytes.
	 */
	static void file(File f, int size) throws Exception {
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.setLength(size);
		r.close();
	}

	@Test
	public void depthCacheRateAndUp() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		File dir = app.getDatabasePath("x").getParentFile();
		dir.mkdirs();
		// The two database files hold 3,500,000 bytes; divided by 1,048,576 that is about 3.338,
		// which the summary shows as "3.34 M".
		file(new File(dir, "a.db"), 3000000);
		file(new File(dir, "a.db-journal"), 500000);
		file(new File(dir, "keep.txt"), 100);
		SettingActivity s = open();
		ServerInfo info = new ServerInfo();
		info.active = true;
		// An active server in the store lets the clear-cache click be seen to reset it, checked at
		// 357.
		ServerInfoStore.getInstance(s).addServer(info);
		String tail = "      " + s.getString(R.string.directory_search_depth_summary);
		String d = s.getString(R.string.depth) + " = ";
		// Before any edit the depth is 5.
		assertEquals(d + "5" + tail, s.directorySearchDepthPref.getSummary());
		assertEquals("3 3 " + d + "3" + tail, depth(s, "3"));
		assertEquals("0 0 " + d + "0" + tail, depth(s, "0"));
		assertEquals("0 0 " + d + "0" + tail, depth(s, "-1"));
		assertEquals("0 0 " + d + "0" + tail, depth(s, "two"));
		assertEquals("0", PreferenceHelper.getString("pref_directory_search_depth", null));

		String size = s.getString(R.string.cache_size);
		assertEquals(size + "  3.34 M", s.clearCachePref.getSummary());
		click(s, "pref_clear_cache");
		assertEquals(size + "   0.0 K", s.clearCachePref.getSummary());
		// Clearing removes both database files but leaves keep.txt in the directory.
		assertEquals("[keep.txt]", Arrays.toString(dir.list()));
		assertFalse(info.active);

		click(s, "pre_rate_this_app");
		Intent rate = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " market://details?id=" + app.getPackageName(), rate.getAction() + " " + rate.getData());
		assertNull(s.findPreference("pref_plus_one"));
		assertNull(s.findPreference("pref_support_author"));
		// The action bar's home item finishes the screen.
		s.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(s.isFinishing());
	}

	/**
	 * Optionally flips a preference by its key first, then lists the share root through the same
	 * source, so a second call shows the effect of the changed switch.
	 */
	static List<String> shares(SmbSource src, SettingActivity s, String key) throws Exception {
		if (key != null)
			click(s, key);
		List<String> paths = new ArrayList<String>();
		for (Object n : src.listFiles("/"))
			paths.add(((FileNode) n).path);
		return paths;
	}

	/**
	 * Lays the list out at 480 by 4000 on each try, since a ListView only makes child views during
	 * layout and a tall height lets all rows fit; returns the row's clickable item view once its
	 * title matches.
	 */
	static View row(final FileExplorerActivity x, final String name) throws Exception {
		final View[] r = new View[1];
		Host.runUntil(() -> {
			x.fileList.measure(480, 4000);
			x.fileList.layout(0, 0, 480, 4000);
			for (int i = 0; i < x.fileList.getChildCount(); i++)
				if (name.equals(((TextView) x.fileList.getChildAt(i).findViewById(R.id.title)).getText().toString()))
					r[0] = x.fileList.getChildAt(i).findViewById(R.id.contentItemView);
			return r[0] != null;
		}, 60000);
		return r[0];
	}

	@Test
	public void switchesChangeWhatIsListed() throws Exception {
		Host.startServices();
		SettingActivity s = open();
		depth(s, "2");
		// Overwritten after depth 2 was saved; the assert at 406 shows it is 2 again once the menu
		// screen is set up.
		MediaScanner.searchDepth = 9;
		SmbSource src = new SmbSource(s);
		src.login("127.0.0.1", "127.0.0.1", Host.USER, Host.PASSWORD);
		List<String> on = shares(src, s, null), off = shares(src, s, "pref_ignore_system_volume");
		// Only the system volume differs.
		assertTrue(on.toString(), on.contains("/media/") && !on.contains("/BOOTCAMP/"));
		// By default /BOOTCAMP/ is left out; after one click it is listed and nothing else
		// changes.
		assertTrue(off.toString(), off.remove("/BOOTCAMP/"));
		assertEquals(on, off);

		Intent menu = Host.addServer(server, "127.0.0.1", Host.USER, Host.PASSWORD);
		MenuActivity m = Robolectric.buildActivity(MenuActivity.class, menu).setup().get();
		assertEquals(2, MediaScanner.searchDepth);
		m.findViewById(R.id.explorerBtn).performClick();
		final FileExplorerActivity x = Robolectric.buildActivity(FileExplorerActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
		row(x, "media").performClick();
		row(x, "Photos").performClick();
		// Waits until p1.jpg's icon is no longer the placeholder, so thumbnails are shown while
		// the switch is on.
		Host.runUntil(() -> ((ImageView) row(x, "p1.jpg").findViewById(R.id.thumbnail)).getDrawable() != x.photoIcon, 60000);

		// A new settings screen from the same server screen turns thumbnails off; back and
		// reopening Photos rebuild the rows under the new setting.
		click(open(), "pref_show_thumbnail");
		x.onBackPressed();
		row(x, "Photos").performClick();
		final long t = System.currentTimeMillis() + 3000;
		// Spends three seconds running the host loop so any thumbnail load would have time to land
		// before the placeholder is checked.
		Host.runUntil(() -> System.currentTimeMillis() > t, 5000);
		assertSame(x.photoIcon, ((ImageView) row(x, "p1.jpg").findViewById(R.id.thumbnail)).getDrawable());
	}
}
