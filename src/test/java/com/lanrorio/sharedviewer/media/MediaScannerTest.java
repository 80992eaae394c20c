/*
 * Writes a fresh folder under the local share, starts a MediaServer over an SmbSource with the
 * depth preference at 3, and runs its scanner twice. After each scan, both the in-memory index by
 * media type and the database rows under that folder are compared to a sorted list. The files
 * cover extension case, names starting with "._" or ".", a non-media file and a file too deep;
 * removing the subfolder tree before the second scan drops its entries from both.
 */
package com.lanrorio.sharedviewer.media;

import static org.junit.Assert.assertEquals;

import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.Host;
import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.server.MediaServer;
import com.lanrorio.sharedviewer.server.SmbSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.*;
import java.util.*;

/** The scan's rules against the local share, in a folder of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {
	/**
	 * Counts onScanStateChanged calls; scan waits for exactly one more after each resume.
	 */
	int ends;

	void scan(MediaScanner s) throws Exception {
		int end = ends + 1;
		s.resume();
		Host.runUntil(() -> ends == end, 120000);
	}

	/**
	 * The prefix is removed from the sorted entries, so "/media/ScanRules-…/v.Mkv" in the Movie
	 * list reads "Movie v.Mkv".
	 */
	static String indexed(MediaScanner s, String prefix) throws Exception {
		List<String> l = new ArrayList<String>();
		for (MediaType t : MediaType.values())
			for (Object o : s.getCurrentIndex().getNodesByType(t))
				l.add(t + " " + ((FileNode) o).path);
		for (Object o : s.getDatabase().queryNodes("path like ?", new String[] { prefix + "%" }))
			l.add("db " + ((FileNode) o).path);
		// The index and database also hold nodes from other folders of the share.
		l.removeIf(e -> !e.contains(prefix));
		Collections.sort(l);
		return l.toString().replace(prefix, "");
	}

	@Test
	public void depthHiddenTypesAndRemovedTrees() throws Exception {
		// commit writes the depth at once, before the server is created.
		PreferenceHelper.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("pref_directory_search_depth", "3").commit();
		String dir = "ScanRules-" + System.nanoTime(), prefix = "/media/" + dir + "/";
		Path root = Paths.get("smbtest/share/media", dir);
		// /media/<dir>/d1/ is at depth 3, d2/ below it at 4
		Files.createDirectories(root.resolve("d1/d2"));
		String[] files = { "v.Mkv", "IMG.JPG", "._h.mp3", ".s.mp3", "notes.txt", "d1/in.MP3", "d1/d2/out.mp3" };
		for (String f : files)
			Files.write(root.resolve(f), new byte[f.startsWith("._") ? 4096 : 100]);
		try {
			ServerInfo info = new ServerInfo();
			info.name = info.address = "127.0.0.1";
			info.path = Host.USER;
			SmbSource source = new SmbSource(RuntimeEnvironment.getApplication());
			source.setEntry(info);
			MediaServer server = MediaServer.create(source, MediaServer.defaultPort, false, 5);
			server.start("WORKGROUP", info.address, Host.USER, Host.PASSWORD);
			MediaScanner s = server.getMediaCache();
			s.setListener(new ScanListener() {
				public void onScanStateChanged(boolean online) {
					ends++;
				}

				public void onFilesUpdated(List n, List u, List r) {
				}
			});
			scan(s);
			// Uppercase extensions match, ".s.mp3" is kept while "._h.mp3" and notes.txt are not,
			// and d2/out.mp3 at depth 4 is past the limit of 3.
			assertEquals("[Movie v.Mkv, Music .s.mp3, Music d1/in.MP3, Photo IMG.JPG, db .s.mp3, db IMG.JPG, db d1/in.MP3, db v.Mkv]", indexed(s, prefix));

			// Children go before parents, since Files.delete fails on a folder that is not empty.
			for (String f : new String[] { "d1/in.MP3", "d1/d2/out.mp3", "d1/d2", "d1" })
				Files.delete(root.resolve(f));
			scan(s);
			assertEquals("[Movie v.Mkv, Music .s.mp3, Photo IMG.JPG, db .s.mp3, db IMG.JPG, db v.Mkv]", indexed(s, prefix));
			server.shutdown();
		} finally {
			// deleteIfExists skips what was already removed at 610.
			for (String f : files)
				Files.deleteIfExists(root.resolve(f));
			Files.deleteIfExists(root.resolve("d1/d2"));
			Files.deleteIfExists(root.resolve("d1"));
			Files.deleteIfExists(root);
		}
	}
}
