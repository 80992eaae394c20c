package com.lanrorio.sharedviewer.server;

import static org.junit.Assert.*;

import com.lanrorio.sharedviewer.Host;
import com.lanrorio.sharedviewer.media.FileNode;

import org.apache.commons.httpclient.util.DateUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

/** The WebDAV source against the local Apache mod_dav on 127.0.0.1:8081 (tree davtest/root). */
@RunWith(RobolectricTestRunner.class)
public class WebDavSourceTest {
	static final String ROOT = "davtest/root";
	WebDavSource dav = new WebDavSource(RuntimeEnvironment.getApplication());
	volatile Boolean ok;
	LoginListener cb = r -> ok = r;

	Boolean awaitLogin() throws Exception {
		Host.runUntil(() -> ok != null, 20000);
		return ok;
	}

	Boolean login(int port, String password) throws Exception {
		ok = null;
		dav.setListener(cb);
		dav.login("127.0.0.1", port, Host.USER, password, false);
		return awaitLogin();
	}

	static byte[] bytes(String path) throws IOException {
		return Files.readAllBytes(new File(ROOT + path).toPath());
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) != -1;)
			out.write(b, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** A 401 fails, a refused connection (I/O error) fails, the right password succeeds. */
	@Test
	public void loginReportsThroughListener() throws Exception {
		assertFalse(login(8081, "wrong"));
		assertFalse(login(1, Host.PASSWORD));
		assertTrue(login(8081, Host.PASSWORD));
	}

	@Test
	public void listsFolderWithPathsDatesAndSizes() throws Exception {
		assertTrue(login(8081, Host.PASSWORD));
		Map<String, FileNode> nodes = new HashMap<>();
		for (Object o : dav.listFiles("/Music/"))
			nodes.put(((FileNode) o).path, (FileNode) o);
		assertEquals(new HashSet<>(Arrays.asList("/Music/", "/Music/b.mp3", "/Music/c.mp3")), nodes.keySet());
		assertEquals("0", nodes.get("/Music/").size);
		for (String name : new String[] { "/Music/b.mp3", "/Music/c.mp3" }) {
			File f = new File(ROOT + name);
			FileNode node = nodes.get(name);
			assertEquals("/Music/", node.parent);
			assertEquals(String.valueOf(f.length()), node.size);
			assertEquals(DateUtil.formatDate(new Date(f.lastModified())), node.lastModified);
		}
	}

	/** At 0 a 200 with the whole file, past 0 a 206 with the rest; a second close counts nothing. */
	@Test
	public void opensFileAtZeroAndAtOffset() throws Exception {
		assertTrue(login(8081, Host.PASSWORD));
		byte[] all = bytes("/Music/b.mp3");
		int before = WebDavSource.connectionCount;
		for (int off : new int[] { 0, 12345 }) {
			StreamSource s = dav.openFile("/Music/b.mp3", off);
			assertEquals(before + 1, WebDavSource.connectionCount);
			assertEquals(off == 0 ? 200 : 206, s.getStatusCode());
			assertEquals(all.length - off, s.getLength());
			// read the announced length: the body has no length for the client (UnknownLengthResponse),
			// so reading on to its end waits for Apache's keep-alive to close the connection (5 s)
			byte[] got = new byte[all.length - off];
			new DataInputStream(s.openStream()).readFully(got);
			assertArrayEquals(Arrays.copyOfRange(all, off, all.length), got);
			s.close();
			s.close();
			assertEquals(before, WebDavSource.connectionCount);
		}
	}

	/** As VideoBinder starts it, after a server of another source on that port: the proxy serves the WebDAV file. */
	@Test
	public void proxyServesWebDavFile() throws Exception {
		MediaServer.create(new SmbSource(RuntimeEnvironment.getApplication()), 18089, true, 5)
				.start("WORKGROUP", "127.0.0.1", Host.USER, Host.PASSWORD);
		for (int i = 0;; i++) // until its proxy listens
			try {
				new java.net.Socket("127.0.0.1", 18089).close();
				break;
			} catch (java.net.ConnectException e) {
				if (i == 100)
					throw e;
				Thread.sleep(100);
			}
		MediaServer server = MediaServer.create(dav, 18089, true, 5);
		server.addCallback(cb);
		server.start("127.0.0.1", 8081, Host.USER, Host.PASSWORD, false);
		assertTrue(awaitLogin());
		assertArrayEquals(bytes("/Music/c.mp3"), readAll(new URL("http://127.0.0.1:18089/Music/c.mp3").openStream()));
		server.shutdown();
	}
}
