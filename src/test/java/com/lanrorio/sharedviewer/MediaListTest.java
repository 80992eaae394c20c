package com.lanrorio.sharedviewer;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/** Media lists by type, music and movie playback, from login on. */
@RunWith(RobolectricTestRunner.class)
public class MediaListTest {
	/**
	 * Relative to the working directory: the share folder on disk, whose files the proxy's bytes
	 * are checked against and where the scan test writes a folder of its own.
	 */
	static final File SHARE = new File("smbtest/share/media");
	static final String PROXY = "http://127.0.0.1:8087/media/";

	/**
	 * Services are registered before any screen starts, so a later bind from these screens reaches
	 * Host's per-connect service processes. The menu screen is built from the intent the server
	 * screen started, as Android would build it.
	 */
	static MenuActivity login() throws Exception {
		Host.startServices();
		Intent i = Host.addServer(Host.startServerScreen(), "127.0.0.1", Host.USER, Host.PASSWORD);
		return Robolectric.buildActivity(MenuActivity.class, i).setup().get();
	}

	static ShareViewerActivity list(MenuActivity m, int button) {
		m.findViewById(button).performClick();
		// The list screen is built from whatever intent the button click started, so a click must
		// come first.
		return Robolectric.buildActivity(ShareViewerActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
	}

	/** Menu Refresh, until the scan has ended. */
	static void scan(final ShareViewerActivity a) throws Exception {
		a.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
		// Waits up to 60 s on the list screen's media manager, not on the menu screen's source.
		Host.runUntil(() -> !a.mediaManager.isScanning(), 60000);
	}

	/** The shown rows of a list, sorted: each row's texts of the given views. */
	static List<String> rows(ListView l, int... ids) throws Exception {
		// A condition that already holds skips the wait loop, so this only idles the main looper
		// once and lets queued adapter and layout work land before the rows are read.
		Host.runUntil(() -> true, 0);
		List<String> r = new ArrayList<String>();
		// Only laid-out children are read, not the adapter's count, so a row that is not laid out
		// is not returned.
		for (int i = 0; i < l.getChildCount(); i++) {
			String s = "";
			for (int id : ids)
				s += " " + ((TextView) l.getChildAt(i).findViewById(id)).getText();
			// The texts are joined by single spaces, and trim drops the leading one: title and
			// artist give "One Alice".
			r.add(s.trim());
		}
		// Sorting makes each comparison independent of the list's order.
		Collections.sort(r);
		return r;
	}

	static void tap(ListView l, int textId, int viewId, String text) throws Exception {
		Host.runUntil(() -> true, 0);
		// Every matching row is clicked, not just the first, and a text that matches no row does
		// nothing.
		for (int i = 0; i < l.getChildCount(); i++)
			if (((TextView) l.getChildAt(i).findViewById(textId)).getText().toString().trim().equals(text))
				l.getChildAt(i).findViewById(viewId).performClick();
	}

	static ListView categories(ShareViewerActivity a) {
		return (ListView) a.menuView.findViewById(R.id.categoriesList);
	}

	/** Opens the sliding menu (the user's swipe) and picks a category. */
	static void pick(ShareViewerActivity a, String name) throws Exception {
		// pick closes the menu, so it is reopened here before each pick.
		a.slidingMenu.showMenu();
		tap(categories(a), R.id.categoryName, R.id.categoryItemView, name);
	}

	static ListView contents(ShareViewerActivity a) {
		return (ListView) a.findViewById(R.id.contentsList);
	}

	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return com.google.common.io.ByteStreams.toByteArray(in);
		}
	}

	static void until(Callable<Boolean> c) throws Exception {
		Host.runUntil(c, 60000);
	}

	/** What the media framework reads from the thumbnail service's proxy. */
	static void tags(String file, String title, String artist, int ms) {
		// The retriever's metadata is keyed by this exact data source, URL and empty header map,
		// so only a read with the same pair gets these values.
		DataSource d = DataSource.toDataSource("http://127.0.0.1:8090/media/Music/" + file, new HashMap<String, String>());
		ShadowMediaMetadataRetriever.addMetadata(d, METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(d, METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(d, METADATA_KEY_DURATION, "" + ms);
	}

	@Test
	public void musicListByFolderFollowsScans() throws Exception {
		File own = new File(SHARE, "lsth");
		// Durations are in ms: 200000 ms is 200 s, shown as 3:20, and 150000 ms is 2:30.
		tags("one.mp3", "One", "Alice", 200000);
		tags("two.mp3", "Two", "Bob", 150000);
		try {
			ShareViewerActivity a = list(login(), R.id.musicBtn);
			scan(a);
			ListView cats = categories(a);
			// containsAll rather than equals, because the share may hold further folders.
			assertTrue(rows(cats, R.id.categoryName).containsAll(Arrays.asList("Live", "Music")));
			assertTrue(a.menuView.isShown());
			pick(a, "Music");
			assertFalse(a.menuView.isShown());
			// titles, artists and durations follow from the thumbnail service
			until(() -> rows(contents(a), R.id.title, R.id.artist, R.id.movieSize, R.id.movieDuration)
					.equals(Arrays.asList("One Alice 195.3 K 3:20", "Two Bob 146.5 K 2:30")));
			// rows come and go with the scans of a folder of this test's own
			own.mkdirs();
			// A one-byte file is enough for a scan to list it and for its folder to appear as a
			// category.
			Files.write(new File(own, "x.mp3").toPath(), new byte[1]);
			scan(a);
			pick(a, "lsth");
			// Files without registered tags show their file name as the title, as x.mp3 and
			// three.mp3 do here.
			assertEquals(Arrays.asList("x.mp3"), rows(contents(a), R.id.title));
			new File(own, "x.mp3").delete();
			Files.write(new File(own, "y.mp3").toPath(), new byte[1]);
			scan(a);
			// One scan both drops the deleted x.mp3 and adds y.mp3.
			assertEquals(Arrays.asList("y.mp3"), rows(contents(a), R.id.title));
			// a file gone in an earlier scan comes back
			Files.write(new File(own, "x.mp3").toPath(), new byte[1]);
			new File(own, "y.mp3").delete();
			scan(a);
			assertEquals(Arrays.asList("x.mp3"), rows(contents(a), R.id.title));
			// the folder goes with its file, and comes back with it
			new File(own, "x.mp3").delete();
			// File.delete removes a folder only when it is empty, so x.mp3 goes first.
			own.delete();
			scan(a);
			// The menu is reopened because the last pick closed it.
			a.slidingMenu.showMenu();
			assertFalse(rows(cats, R.id.categoryName).contains("lsth"));
			own.mkdirs();
			Files.write(new File(own, "x.mp3").toPath(), new byte[1]);
			scan(a);
			a.slidingMenu.showMenu();
			assertTrue(rows(cats, R.id.categoryName).contains("lsth"));
			pick(a, "Live");
			assertEquals(Arrays.asList("three.mp3 2.50 M"), rows(contents(a), R.id.title, R.id.movieSize));
		} finally {
			// listFiles returns null when the folder is already gone, so the empty array keeps
			// cleanup from throwing.
			for (File f : own.listFiles() == null ? new File[0] : own.listFiles())
				f.delete();
			own.delete();
		}
	}

	/** Until the player plays the file from the local proxy. */
	static void plays(ShadowMediaPlayer p, String path) throws Exception {
		DataSource d = DataSource.toDataSource(PROXY + path);
		// Both must hold: a started player on an earlier file does not count.
		Host.runUntil(() -> p.getState() == ShadowMediaPlayer.State.STARTED && d.equals(p.getDataSource()), 30000);
	}

	static String green(ListView l) throws Exception {
		Host.runUntil(() -> true, 0);
		for (int i = 0; i < l.getChildCount(); i++) {
			TextView t = (TextView) l.getChildAt(i).findViewById(R.id.title);
			// 0xFF008800 is an opaque green. The first row whose title has that colour is
			// returned, and null if none has it.
			if (t.getCurrentTextColor() == 0xFF008800)
				return t.getText().toString();
		}
		return null;
	}

	/** Plays the file to its end (past the 500 ms tap guard), as the media framework would. */
	static void end() throws Exception {
		// Real sleep first, for the tap guard that counts wall time, then a second of looper time,
		// past the 1000 ms duration registered for each song, so the player's completion runs.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void playsMusicThenAMovieFromTheLocalProxy() throws Exception {
		// Each song gets a 1000 ms duration and no preparation delay.
		for (String f : new String[] { "one", "two" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PROXY + "Music/" + f + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] p = new ShadowMediaPlayer[1];
		// Each new player's shadow replaces the previous one, so p[0] is always the newest player.
		ShadowMediaPlayer.setCreateListener((x, s) -> p[0] = s);
		MenuActivity m = login();
		ShareViewerActivity a = list(m, R.id.musicBtn);
		scan(a);
		pick(a, "Music");
		ListView l = contents(a);
		tap(l, R.id.title, R.id.contentItemView, "one.mp3");
		tap(l, R.id.title, R.id.contentItemView, "two.mp3"); // within 500 ms of the first: no tap
		plays(p[0], "Music/one.mp3");
		assertEquals("one.mp3", green(l));
		// The 1000 ms duration reads "00:01".
		Host.runUntil(() -> ((TextView) a.findViewById(R.id.duration)).getText().toString().equals("00:01"), 5000);
		// Play toggles the player: the first click pauses, the second starts again.
		a.findViewById(R.id.playBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, p[0].getState());
		a.findViewById(R.id.playBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, p[0].getState());
		assertEquals("one.mp3", ((TextView) a.findViewById(R.id.music_title)).getText().toString());
		// The proxy serves the share file's exact bytes.
		assertArrayEquals(Files.readAllBytes(new File(SHARE, "Music/one.mp3").toPath()), get(PROXY + "Music/one.mp3"));
		end();
		plays(p[0], "Music/two.mp3");
		assertEquals("two.mp3", green(l));
		end();
		// After two.mp3 ends, playback wraps around to the first song of the list.
		plays(p[0], "Music/one.mp3");
		// Back hides the player first, then leaves the list
		a.onBackPressed();
		assertEquals(View.GONE, a.musicPlayerView.getVisibility());
		assertFalse(a.isFinishing());
		// The second Back, with the player hidden, finishes the screen.
		a.onBackPressed();
		assertTrue(a.isFinishing());

		// The same menu screen opens the movie list, and there is no Refresh before the pick.
		ShareViewerActivity b = list(m, R.id.movieBtn);
		pick(b, "Movies");
		assertEquals(Arrays.asList("a.mp4 1.0 M", "b.avi 0.3 M"), rows(contents(b), R.id.title, R.id.movieSize));
		tap(contents(b), R.id.title, R.id.contentItemView, "a.mp4");
		Intent[] v = new Intent[1];
		// A movie is not played in the app: the screen starts a view intent, captured once it
		// appears.
		Host.runUntil(() -> (v[0] = shadowOf(b).getNextStartedActivity()) != null, 30000);
		assertEquals(Intent.ACTION_VIEW, v[0].getAction());
		assertEquals("video/*", v[0].getType());
		// The intent's data is the local proxy's URL for the file, and fetching it gives the share
		// file's bytes.
		assertEquals(PROXY + "Movies/a.mp4", v[0].getDataString());
		assertArrayEquals(Files.readAllBytes(new File(SHARE, "Movies/a.mp4").toPath()), get(v[0].getDataString()));
	}
}
