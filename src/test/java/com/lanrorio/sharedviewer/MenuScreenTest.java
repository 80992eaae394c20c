/*
 * Drives the menu screen over one login session. Expected counts come from walking the share
 * folder on disk and typing each file with FileNode.whatTypeIs, and they are compared with the
 * menu's labels and the loading dialog. refresh swaps in a listener that records each scan report
 * into found and passes it on to the menu screen, so the screen still updates. Adding, changing
 * and deleting files in a uniquely named folder must then show up as new, changed and removed
 * reports. Stop, the four buttons' intents, Back and a second session are checked after that.
 */
package com.lanrorio.sharedviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.ScanListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;

/** The menu screen: login, the menu's counts, Refresh with its dialog, rescans, buttons, Back and the next session. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {
	static final File SHARE = new File("smbtest/share/media");
	/**
	 * Per test instance, cleared at the start of each refresh and filled from the scanner's
	 * listener calls.
	 */
	final List<String> found = new ArrayList<String>();

	/** Movie, music and photo counts of the share's files, as "m,m,p". */
	static String expected() {
		// Counts are indexed by the file type's ordinal, and indices 1, 3 and 2 are taken in the
		// movie, music, photo order that shown() uses.
		int[] n = new int[4];
		count(SHARE, n);
		return n[1] + "," + n[3] + "," + n[2];
	}

	static void count(File dir, int[] n) {
		for (File f : dir.listFiles()) {
			FileNode node = new FileNode();
			node.path = f.getName();
			if (f.isDirectory())
				count(f, n);
			else if (!(f.getName().startsWith(".") && f.length() == 4096))
				n[FileNode.whatTypeIs(node).ordinal()]++;
		}
	}

	static String shown(MenuActivity m) {
		return m.movieText.getText() + "," + m.musicText.getText() + "," + m.photoText.getText();
	}

	static String text(MenuActivity m, int id) {
		return ((TextView) m.loadingDialog.findViewById(id)).getText().toString();
	}

	/** Lets the main looper's clock run on, so the delayed repaints happen. */
	static void later() {
		// A second of looper time with no real wait, enough for the delayed repaints to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	MenuActivity open(ServerActivity server) throws Exception {
		Intent intent = Host.addServer(server, "127.0.0.1", Host.USER, Host.PASSWORD);
		final MenuActivity m = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
		// The menu screen's initial scan must end before its counts or its source are used.
		Host.runUntil(() -> !m.mediaSource.isScanning(), 60000);
		later();
		return m;
	}

	/** Menu Refresh (and Stop); waits until the dialog closes; returns the sorted reports: "end", "new/changed/removed <path>". */
	String refresh(final MenuActivity m, boolean stop) throws Exception {
		found.clear();
		m.mediaSource.setListener(new ScanListener() {
			public void onScanStateChanged(boolean online) {
				// Each state change adds one "end", so a finished scan is visible in the report
				// even with no file changes.
				found.add("end");
				m.onScanStateChanged(online);
			}

			public void onFilesUpdated(List n, List u, List r) {
				// The menu screen is updated first and the report recorded after, so found never
				// shows a change the screen has not seen.
				m.onFilesUpdated(n, u, r);
				for (List l : new List[] { n, u, r })
					for (Object f : l)
						found.add((l == n ? "new " : l == u ? "changed " : "removed ") + ((FileNode) f).path);
			}
		});
		// with Stop, the scanner's lock holds the workers' results back until Stop is pressed
		synchronized (stop ? m.mediaSource : this) {
			m.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(R.id.refresh)));
			assertTrue(m.loadingDialog.isShowing());
			if (stop) {
				m.loadingDialog.findViewById(R.id.stopBtn).performClick();
				// Runs Stop's posted work while the scanner's lock is still held, so Stop acts
				// before any held-back result is delivered.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		if (stop)
			Thread.sleep(5000);
		Host.runUntil(() -> !m.loadingDialog.isShowing(), 120000);
		later();
		// Sorting gives a fixed order: "changed" < "end" < "new" < "removed", as in "[changed …,
		// end, removed …]".
		Collections.sort(found);
		return found.toString();
	}

	@Test
	public void menuJob() throws Exception {
		Host.connectWifi();
		// The controller is kept so the server screen can be paused and later resumed.
		ActivityController<ServerActivity> sc = Robolectric.buildActivity(ServerActivity.class).setup();
		final ServerActivity server = sc.get();
		Host.runUntil(() -> !server.searching, 120000);
		// A nanoTime suffix keeps each run's folder apart from earlier ones.
		String dir = "ScanTest-" + System.nanoTime();
		Path d = SHARE.toPath().resolve(dir), mp3 = d.resolve("a.mp3"), jpg = d.resolve("b.jpg");
		try {
			MenuActivity m = open(server);
			sc.pause();
			// Before any Refresh the labels still read zero.
			assertEquals("0,0,0", shown(m));
			refresh(m, false);
			assertEquals(expected(), shown(m));
			assertEquals(shown(m), text(m, R.id.movNum) + "," + text(m, R.id.musicNum) + "," + text(m, R.id.photoNum));
			assertTrue(text(m, R.id.curPath), text(m, R.id.curPath).startsWith("/media/"));

			Files.createDirectory(d);
			Files.copy(SHARE.toPath().resolve("Music/two.mp3"), mp3);
			Files.copy(SHARE.toPath().resolve("Photos/p1.jpg"), jpg);
			assertEquals("[end, new /media/" + dir + "/a.mp3, new /media/" + dir + "/b.jpg]", refresh(m, false));
			assertEquals(expected(), shown(m));

			// Appending 10 bytes changes the size, so the next scan reports a.mp3 as changed.
			Files.write(mp3, new byte[10], StandardOpenOption.APPEND);
			Files.delete(jpg);
			assertEquals("[changed /media/" + dir + "/a.mp3, end, removed /media/" + dir + "/b.jpg]", refresh(m, false));
			assertEquals(expected(), shown(m));

			View[] buttons = { m.movieButton, m.musicButton, m.photoButton, m.explorerButton };
			String[] types = { "movie", "music", "photo", null };
			// The first three buttons open the list screen with their type, and the explorer
			// button opens the explorer with no type extra. All four pass the server's address.
			for (int i = 0; i < 4; i++) {
				buttons[i].performClick();
				Intent next = shadowOf(m).getNextStartedActivity();
				assertEquals((i < 3 ? ShareViewerActivity.class : FileExplorerActivity.class).getName(), next.getComponent().getClassName());
				assertEquals(types[i], next.getStringExtra("type"));
				assertEquals("127.0.0.1", next.getStringExtra("serverIp"));
			}

			// Stop pauses the scan
			assertEquals("[]", refresh(m, true));
			// After Stop and the dialog closing, the source no longer reports a scan in progress.
			assertFalse(m.mediaSource.isScanning());

			// Back closes the session; the next visit loads the index from the database
			m.onBackPressed();
			assertTrue(m.isFinishing());
			// The server screen is resumed so it can add the server again for the next session.
			sc.resume();
			MenuActivity again = open(server);
			// A new session gets a new media source but shows the same counts as the finished one.
			assertNotSame(m.mediaSource, again.mediaSource);
			assertEquals(shown(m), shown(again));
		} finally {
			// The files are deleted before their folder, since deleteIfExists fails on a folder
			// that is not empty.
			Files.deleteIfExists(mp3);
			Files.deleteIfExists(jpg);
			Files.deleteIfExists(d);
		}
	}
}
