/*
 * Two tests. The first goes through MediaDatabase, opened for a server name and a user, with
 * FileNode and CacheFile rows. It checks duplicate keys, what update writes, BLOB round trips,
 * that each user gets a separate store, and that rows survive a close. The second drives a bare
 * EntityMapper over an in-memory SQLite database.
 */
package com.lanrorio.framework.database;

import static org.junit.Assert.*;

import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.media.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mapping the index's database rests on: key column, @Ignore, null fields, BLOBs, one file per server and user. */
@RunWith(RobolectricTestRunner.class)
public class EntityMapperTest {
	static MediaDatabase open(String user) {
		ServerInfo info = new ServerInfo();
		info.name = "mediabox";
		info.path = user;
		return new MediaDatabase(RuntimeEnvironment.getApplication(), info);
	}

	@Test
	public void rowsOfFileNodeAndCacheFile() throws Exception {
		MediaDatabase db = open("alice");
		FileNode n = new FileNode();
		n.path = "/m/a.mp3";
		n.title = "t";
		n.isMedia = n.isNew = true;
		n.duration = 5;
		n.type = MediaType.Music;
		db.insert(n);
		try {
			// A second insert with the same key must throw; the empty catch accepts any exception
			// type.
			db.insert(n);
			fail("a second row with the same key");
		} catch (Exception e) {
		}
		n.title = null;
		n.artist = "a";
		db.update(n);
		FileNode f = (FileNode) db.find(FileNode.class, n.path);
		// Fields are read in the order path, size, title, artist, duration, isMedia, isNew, type.
		// The null title left the stored "t" in place while artist took the update. isNew and type
		// come back false and null although they were set to true and Music.
		assertEquals("/m/a.mp3 null t a 5 true false null", f.path + " " + f.size + " " + f.title + " " + f.artist + " " + f.duration + " " + f.isMedia + " " + f.isNew + " " + f.type);

		CacheFile c = new CacheFile();
		c.path = n.path;
		c.data = new byte[] { 0, -1, 7, 0 };
		db.saveCache(c);
		assertArrayEquals(c.data, db.findCache(n.path).data);
		db.deleteCache(n.path);
		assertFalse(db.hasCache(n.path));

		// Another user opens its own store, so the key is missing there and find gives null.
		assertNull(open("bob").find(FileNode.class, n.path));
		db.close();
		// Reopening after close still finds the row.
		assertTrue(open("alice").exists(FileNode.class, n.path));
	}

	public static class Numbered {
		public Integer id;
		public String name = "n";
	}

	@Test
	public void anUnsetIntegerKeyTakesTheNewRowId() {
		EntityMapper m = new EntityMapper(Numbered.class);
		// create(null) gives an in-memory database, so no file is involved.
		m.setDatabase(android.database.sqlite.SQLiteDatabase.create(null));
		m.createTable();
		Numbered item = new Numbered();
		// id was null before the insert. The row id that insert returns must now be in the field.
		assertEquals(Integer.valueOf((int) m.insert(item)), item.id);
	}
}
