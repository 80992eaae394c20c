package com.lanrorio.sharedviewer.server;

import static org.junit.Assert.*;

import com.lanrorio.sharedviewer.Host;
import com.lanrorio.sharedviewer.ServerActivity;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.Socket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

/** The proxy a service's MediaServer runs, as VideoBinder creates it, on the Samba share; MediaLoader's rules. */
@RunWith(RobolectricTestRunner.class)
public class ProxyServerTest {
	static final int PORT = 18087;

	static void start() {
		MediaServer.create(new SmbSource(RuntimeEnvironment.getApplication()), PORT, true, 5)
				.start("WORKGROUP", "127.0.0.1", Host.USER, Host.PASSWORD);
	}

	/** Connects once the proxy listens: MediaServer.start returns before it binds the port. */
	static Socket open() throws Exception {
		for (int i = 0;; i++)
			try {
				Socket s = new Socket("127.0.0.1", PORT);
				s.setSoTimeout(20000);
				return s;
			} catch (java.net.ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
	}

	/** The whole answer, read until the proxy closes the connection (at most 2 MB): {headers, body}. */
	static String[] get(String path, String range) throws Exception {
		Socket s = open();
		s.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n" + range + "\r\n").getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[65536];
		for (int n; out.size() < 2000000 && (n = s.getInputStream().read(b)) != -1;)
			out.write(b, 0, n);
		s.close();
		String all = out.toString("ISO-8859-1");
		int h = all.indexOf("\r\n\r\n");
		return new String[] { all.substring(0, h), all.substring(h + 4) };
	}

	static String share(String path, int from) throws IOException {
		byte[] b = Files.readAllBytes(Paths.get("smbtest/share" + path));
		return new String(Arrays.copyOfRange(b, from, b.length), "ISO-8859-1");
	}

	@Test
	public void servesWholeFilesRangesThroughTheBlockCacheAndMissingFiles() throws Exception {
		start();
		String[] r = get("/media/Movies/a.mp4", "");
		assertTrue(r[0], r[0].startsWith("HTTP/1.1 200 OK\r\n") && r[0].contains("Content-Length:1000000"));
		assertTrue(share("/media/Movies/a.mp4", 0).equals(r[1]));
		// from just below the first 400,000-byte block's end to the file's end: three blocks
		r = get("/media/Movies/a.mp4", "Range: bytes=399000-\r\n");
		assertTrue(r[0], r[0].startsWith("HTTP/1.1 206 Partial Content\r\n")
				&& r[0].contains("Content-Range:bytes 399000-999999/1000000") && r[0].contains("Content-Length:601000"));
		assertTrue(share("/media/Movies/a.mp4", 399000).equals(r[1]));
		r = get("/media/Movies/b.avi", "Range: bytes=1000-\r\n");
		assertTrue(r[0], r[0].contains("Content-Range:bytes 1000-299999/300000"));
		assertTrue(share("/media/Movies/b.avi", 1000).equals(r[1]));
		r = get("/media/Movies/none.mp4", "");
		assertTrue(r[0], r[0].startsWith("HTTP/1.1 404 Not Found\r\n") && r[1].isEmpty());
	}

	@Test
	public void aNewConnectionClosesThePreviousOne() throws Exception {
		start();
		Socket idle = open();
		assertEquals("200", get("/media/Photos/p1.jpg", "")[0].substring(9, 12));
		assertEquals(-1, idle.getInputStream().read());
	}

	static FileNode node(String path, int priority) {
		FileNode n = new FileNode();
		n.path = path;
		FileNode.whatTypeIs(n);
		n.downloadPriority = priority;
		return n;
	}

	/**
	 * A photo being read is cancelled by higher tasks, which run highest first, and loaded after
	 * them; a download of a photo whose thumbnail is pending is queued too.
	 */
	@Test
	public void loaderRunsTasksByPriorityAndAHigherOneCancelsALowerOne() throws Exception {
		File held = new File("smbtest/share/media/Photos/held.jpg");
		new RandomAccessFile(held, "rw").setLength(32 << 20);
		try {
			Host.addServer(Host.startServerScreen(), "127.0.0.1", Host.USER, Host.PASSWORD);
			MediaDatabase db = ServerActivity.smbSession.getMediaCache().getDatabase();
			MediaLoader.init(RuntimeEnvironment.getApplication(), ServerActivity.smbSession, 1);
			List<String> done = new CopyOnWriteArrayList<String>();
			MediaLoader.getInstance().setProgressListener((n, p) -> {
				if (p == 1.0f)
					done.add(n.getName());
			});
			// the one worker holds the 32 MB photo from this call on
			MediaLoader.getInstance().updateTasks(Arrays.asList(node("/media/Photos/held.jpg", 1)), LoadType.Thumbnail);
			MediaLoader.getInstance().updateTasks(Arrays.asList(node("/media/Photos/p1.jpg", 2), node("/media/Photos/p3.jpg", 3)),
					LoadType.Thumbnail);
			MediaLoader.getInstance().updateTasks(Arrays.asList(node("/media/Photos/p3.jpg", 3)), LoadType.Download);
			Host.runUntil(() -> done.size() == 4, 60000);
			assertEquals("[p3.jpg, p3.jpg, p1.jpg, held.jpg]", done.toString());
			assertTrue(db.hasCache("/media/Photos/held.jpg"));
		} finally {
			held.delete();
		}
	}
}
