/*
 * Drives FileExplorerActivity over a live share, reached the way a user would. Host starts the
 * services and the server screen and adds a server at 127.0.0.1. The intent started by the menu's
 * Explorer button then builds the explorer. Rows are found by their title text, and tap waits for
 * the loading text to hide. One test works in a folder it creates and removes under
 * smbtest/share/media, checking hidden files, sizes, durations, cached thumbnails and the
 * directory bar. Another stubs the media shadows to follow taps to the music player, the photo
 * viewer and the video intent.
 */
package com.lanrorio.sharedviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanrorio.sharedviewer.media.CacheFile;
import com.lanrorio.sharedviewer.media.FileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The file explorer from the menu's Explorer button; taps on music, photo and movie reach the player, the photo viewer and the video player. */
@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {
	FileExplorerActivity ex;

	void open() throws Exception {
		Host.startServices();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
				Host.addServer(Host.startServerScreen(), "127.0.0.1", Host.USER, Host.PASSWORD)).setup().get();
		menu.findViewById(R.id.explorerBtn).performClick();
		ex = Robolectric.buildActivity(FileExplorerActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Returns only once the listing is shown and mediaSource has stopped scanning.
		Host.runUntil(() -> ex.loadingText.getVisibility() == View.GONE && !ex.mediaSource.isScanning(), 60000);
	}

	View row(int i) {
		// Each call builds a new row with no convertView, so a row shows the item's current
		// fields, such as a title changed in place.
		return ex.fileListAdapter.getView(i, null, ex.fileList).findViewById(R.id.contentItemView);
	}

	List<String> names() {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ex.fileListAdapter.getCount(); i++)
			l.add(((TextView) row(i).findViewById(R.id.title)).getText().toString());
		return l;
	}

	int tap(String name) throws Exception {
		row(names().indexOf(name)).performClick();
		// The visibility right after the click is returned before waiting, so a caller can check
		// that loading was shown.
		int shown = ex.loadingText.getVisibility();
		Host.runUntil(() -> ex.loadingText.getVisibility() == View.GONE, 60000);
		return shown;
	}

	String text(String name, int id) {
		return ((TextView) row(names().indexOf(name)).findViewById(id)).getText().toString();
	}

	/** Without a session it hands back to the server screen, and closes. */
	@Test
	public void withoutASessionHandsBackToTheServerScreen() {
		// With the static session cleared, onCreate must start ServerActivity.
		ServerActivity.smbSession = null;
		ActivityController<FileExplorerActivity> c = Robolectric.buildActivity(FileExplorerActivity.class).create();
		assertEquals(ServerActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.destroy();
	}

	@Test
	public void browsesDownAndBack() throws Exception {
		open();
		assertTrue(names().toString(), names().contains("media"));
		String dir = "ExplorerTest-" + System.nanoTime();
		File d = new File("smbtest/share/media/" + dir);
		d.mkdir();
		try {
			for (String n : new String[] { ".DS_Store", "Thumbs.db", "x.mp3" })
				new RandomAccessFile(new File(d, n), "rw").setLength(n.equals("x.mp3") ? 524288 : 10);
			assertEquals(View.VISIBLE, tap("media"));
			assertTrue(names().containsAll(Arrays.asList("Movies", "Music", "Photos", "readme.txt", dir)));
			Files.copy(new File(d, "../Photos/p1.jpg").toPath(), new File(d, "y.jpg").toPath());
			CacheFile thumb = new CacheFile();
			thumb.path = "/media/" + dir + "/y.jpg";
			thumb.data = Files.readAllBytes(new File(d, "y.jpg").toPath());
			// y.jpg's own bytes are stored as the cached thumbnail under its share path before the
			// folder is opened.
			ex.thumbnailSource.saveCache(thumb);
			tap(dir);
			// Compared as sets, so order does not matter. .DS_Store and Thumbs.db must not be
			// listed.
			assertEquals(new HashSet<String>(Arrays.asList("x.mp3", "y.jpg")), new HashSet<String>(names()));
			// the cached thumbnail is shown
			Host.runUntil(() -> ((FileNode) ex.fileListAdapter.getItem(names().indexOf("y.jpg"))).thumbnail != null, 30000);
			assertEquals("512.0 K", text("x.mp3", R.id.movieSize));
			// what the metadata load stores is shown: duration and title
			FileNode y = (FileNode) ex.fileListAdapter.getItem(names().indexOf("y.jpg"));
			// 3725000 ms is 1 h 2 min 5 s, shown as 1:02:05. The later 5000 ms has no hour part
			// and shows as 0:05. The new title makes the row findable as "Song".
			y.duration = 3725000;
			y.title = "Song";
			assertEquals("1:02:05", text("Song", R.id.movieDuration));
			y.duration = 5000;
			assertEquals("0:05", text("Song", R.id.movieDuration));
			FileNode saved = (FileNode) ex.thumbnailSource.find(FileNode.class, "/media/" + dir + "/x.mp3");
			// The size is stored as the byte count in text form.
			assertEquals("524288", saved.size);
			// Crumbs for the root, media and the new folder.
			assertEquals(3, ex.directoryBar.getChildCount());
			// a changed file is written again when its folder is listed
			new RandomAccessFile(new File(d, "x.mp3"), "rw").setLength(2621440);
			ex.onBackPressed();
			assertTrue(names().contains(dir));
			// the worker's listing reaches the shown list only on the UI thread, where the list is told
			row(names().indexOf(dir)).performClick();
			CountDownLatch listed = new CountDownLatch(1);
			// The latch task is posted behind the click's work on workerHandler. After awaiting
			// it, the adapter must still be empty until the UI thread delivers the listing.
			ex.workerHandler.post(listed::countDown);
			listed.await();
			assertEquals(0, ex.fileListAdapter.getCount());
			Host.runUntil(() -> ex.loadingText.getVisibility() == View.GONE, 60000);
			assertEquals("2.50 M", text("x.mp3", R.id.movieSize));
			saved = (FileNode) ex.thumbnailSource.find(FileNode.class, "/media/" + dir + "/x.mp3");
			assertEquals("2621440", saved.size);
			// Tapping the first crumb returns to the root, trims the bar to one crumb and gives it
			// the pressed colour.
			ex.directoryBar.getChildAt(0).performClick();
			assertEquals(1, ex.directoryBar.getChildCount());
			assertEquals(ex.getResources().getColor(R.color.directory_pressed_text),
					((TextView) ex.directoryBar.getChildAt(0).findViewById(R.id.name)).getCurrentTextColor());
			assertTrue(names().contains("media"));
			ex.onBackPressed();
			// At the root, back finishes the activity.
			assertTrue(ex.isFinishing());
		} finally {
			// Runs even when an assertion fails. listFiles also picks up y.jpg, which was copied
			// in after the creation loop.
			for (File f : d.listFiles())
				f.delete();
			d.delete();
		}
	}

	@Test
	public void tapsReachTheirJobs() throws Exception {
		List<DataSource> played = new ArrayList<DataSource>();
		// Records each source the player prepares and reports a 600000 ms duration for it.
		ShadowMediaPlayer.setMediaInfoProvider(s -> {
			played.add(s);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
		// what a device's media framework says of the random bytes: not media
		for (String f : new String[] { "one.mp3", "two.mp3" })
			ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("http://127.0.0.1:8090/media/Music/" + f,
					new java.util.HashMap<String, String>()), new IllegalArgumentException());
		open();
		tap("media");
		tap("Music");
		tap("one.mp3");
		Host.runUntil(() -> !played.isEmpty(), 30000);
		// Playback is expected on port 8087, while the failing metadata probes were set for 8090
		// URLs.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:8087/media/Music/one.mp3"), played.get(0));
		assertEquals(View.VISIBLE, ex.musicPlayer.getVisibility());
		assertEquals("one.mp3", ((TextView) ex.musicPlayer.findViewById(R.id.music_title)).getText().toString());
		// Both mp3 files of the folder go into the playlist.
		assertEquals(2, ex.playlist.size());
		ex.onBackPressed();
		assertEquals(View.GONE, ex.musicPlayer.getVisibility());
		// The first back hid the player; this one leaves Music for media, where Photos is tapped
		// next.
		ex.onBackPressed();
		tap("Photos");
		tap("p2.jpg");
		Intent photo = shadowOf(ex).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("/media/Photos/p2.jpg",
				ShareViewerActivity.pendingFiles.get(photo.getIntExtra("index", -1)));
		ex.onBackPressed();
		tap("Movies");
		assertEquals("1.0 M", text("a.mp4", R.id.movieSize));
		tap("a.mp4");
		Intent[] movie = new Intent[1];
		// The video intent can start after tap returns, so started activities are polled. The
		// one-element array lets the lambda keep the intent.
		Host.runUntil(() -> (movie[0] = shadowOf(ex).getNextStartedActivity()) != null, 60000);
		assertEquals(Intent.ACTION_VIEW, movie[0].getAction());
		assertEquals("http://127.0.0.1:8087/media/Movies/a.mp4", movie[0].getDataString());
	}
}
