/*
 * Runs the file explorer against the local share and checks three kinds of rows: photos get a
 * cached, downscaled image decoded into the node and shown, while movies and music get duration,
 * title and artist stored on nodes in the thumbnail source and formatted in their rows. Media
 * metadata is registered with Robolectric's retriever shadow under the proxy URL on port 8090
 * before the screens start. The helpers find rows through the adapter, building a fresh view for
 * each query, and poll because loads finish asynchronously.
 */
package com.lanrorio.sharedviewer;

import static android.media.MediaMetadataRetriever.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrorio.sharedviewer.media.CacheFile;
import com.lanrorio.sharedviewer.media.FileNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

/** Thumbnails and metadata from the explorer: photo thumbnails through MediaLoader, movie and music metadata through ThumbnailService. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailTest {
	FileExplorerActivity ex;

	/** What the device's media framework would read from the thumbnail service's proxy. */
	static void media(String path, long duration, String title, String artist, Bitmap frame) {
		// Keyed by the proxy URL plus the share path with no headers; a retriever opened on the
		// same URL gets these values.
		DataSource d = DataSource.toDataSource("http://127.0.0.1:8090" + path, new HashMap<String, String>());
		if (duration != 0) // else the file has no duration key
			ShadowMediaMetadataRetriever.addMetadata(d, METADATA_KEY_DURATION, "" + duration);
		ShadowMediaMetadataRetriever.addMetadata(d, METADATA_KEY_TITLE, title);
		ShadowMediaMetadataRetriever.addMetadata(d, METADATA_KEY_ARTIST, artist);
		// Frame times are in microseconds: a 5000 ms movie gets its frame at 2500 * 1000 =
		// 2,500,000.
		if (frame != null)
			ShadowMediaMetadataRetriever.addFrame(d, duration / 2 * 1000, frame);
	}

	/**
	 * Returns -1 when no item has that name, which tap uses to wait for the old folder's rows to
	 * go.
	 */
	int index(String name) {
		for (int i = 0; i < ex.fileListAdapter.getCount(); i++)
			if (((FileNode) ex.fileListAdapter.getItem(i)).getName().equals(name))
				return i;
		return -1;
	}

	/**
	 * Builds a fresh view from the adapter with no recycled view, so it reflects the node's
	 * current state without any layout pass.
	 */
	View row(String name) {
		return ex.fileListAdapter.getView(index(name), null, ex.fileList).findViewById(R.id.contentItemView);
	}

	String text(String name, int id) {
		return ((TextView) row(name).findViewById(id)).getText().toString();
	}

	/**
	 * Waits until loading is hidden and the tapped name is no longer listed, that is, the folder's
	 * contents have replaced the parent's.
	 */
	void tap(String name) throws Exception {
		row(name).performClick();
		Host.runUntil(() -> ex.loadingText.getVisibility() == View.GONE && index(name) == -1, 60000);
	}

	/**
	 * Re-read on each poll, since the durations and titles are filled in after the listing
	 * appears.
	 */
	FileNode stored(String path) throws Exception {
		return (FileNode) ex.thumbnailSource.find(FileNode.class, path);
	}

	/** The row shows the cached picture, decoded into the node. */
	void showsPicture(String name) throws Exception {
		Host.runUntil(() -> ((ImageView) row(name).findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) row(name).findViewById(R.id.thumbnail)).getDrawable()).getBitmap()
						== ((FileNode) ex.fileListAdapter.getItem(index(name))).thumbnail, 30000);
	}

	@Test
	public void listsGetPhotoThumbnailsAndMetadataFromTheThumbnailService() throws Exception {
		Host.startServices();
		media("/media/Movies/a.mp4", 5000, null, null, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		media("/media/Movies/b.avi", 3725000, null, null, null);
		media("/media/Music/one.mp3", 200000, "One", "Alice", null);
		media("/media/Music/two.mp3", 0, "Two", "Bob", null);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
				Host.addServer(Host.startServerScreen(), "127.0.0.1", Host.USER, Host.PASSWORD)).setup().get();
		menu.findViewById(R.id.explorerBtn).performClick();
		ex = Robolectric.buildActivity(FileExplorerActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Host.runUntil(() -> index("media") != -1, 60000);
		tap("media");
		tap("Photos");
		Host.runUntil(() -> ex.thumbnailSource.hasCache("/media/Photos/p2.jpg"), 60000);
		CacheFile c = ex.thumbnailSource.findCache("/media/Photos/p2.jpg");
		Bitmap b = BitmapFactory.decodeByteArray(c.data, 0, c.data.length);
		// Halving 1280x960 keeps the 4:3 ratio: 960 * 640 / 1280 = 480.
		assertEquals("1280x960 scaled to 640", "640x480", b.getWidth() + "x" + b.getHeight());
		showsPicture("p2.jpg");

		ex.onBackPressed();
		tap("Movies");
		// Waits on both nodes, since a duration of 0 means it has not been read yet.
		Host.runUntil(() -> stored("/media/Movies/b.avi").duration != 0 && stored("/media/Movies/a.mp4").duration != 0, 60000);
		assertEquals(5000, stored("/media/Movies/a.mp4").duration);
		assertEquals(3725000, stored("/media/Movies/b.avi").duration);
		assertEquals("0:05", text("a.mp4", R.id.movieDuration));
		// 3,725,000 ms is 3725 s, one hour, two minutes and five seconds; the 0:05 case shows
		// hours appear only when there are any.
		assertEquals("1:02:05", text("b.avi", R.id.movieDuration));
		showsPicture("a.mp4");

		ex.onBackPressed();
		tap("Music");
		Host.runUntil(() -> stored("/media/Music/one.mp3").title != null && stored("/media/Music/two.mp3").title != null, 60000);
		FileNode one = stored("/media/Music/one.mp3");
		assertEquals("One Alice 200000", one.title + " " + one.artist + " " + one.duration);
		// two.mp3 was registered without a duration, yet its title and artist are still read.
		assertEquals("Two", stored("/media/Music/two.mp3").title);
		assertEquals("One", text("one.mp3", R.id.title));
		assertEquals("Alice", text("one.mp3", R.id.artist));
		// 200,000 ms is 200 s, shown as 3:20.
		assertEquals("3:20", text("one.mp3", R.id.movieDuration));
		assertEquals("Bob", text("two.mp3", R.id.artist));
	}
}
