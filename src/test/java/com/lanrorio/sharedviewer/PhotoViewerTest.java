/*
 * Two tests. The first feeds an ImageViewer synthetic one- and two-finger touch events and reads
 * its image matrix back as scale, left and top. It checks that pinches and drags stay between the
 * fitted scale and the upper limit and keep the picture's edges in place. The second logs in,
 * walks the explorer to media/Photos, waits for all three photos to be cached, and opens the photo
 * viewer on p2. It then checks the full-size bitmap and progress, double-tap zoom against the
 * pager's own touch handling, a fresh download after a cache entry is deleted, and a page whose
 * quality is toggled before its view exists.
 */
package com.lanrorio.sharedviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaDatabase;
import com.lanrorio.sharedviewer.view.ImageFragment;
import com.lanrorio.sharedviewer.view.ImageViewer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo viewer opened from the explorer on the Samba share's Photos folder. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	static int row(FileExplorerActivity ex, String name) {
		for (int i = 0; i < ex.fileListAdapter.getCount(); i++)
			if (name.equals(((FileNode) ex.fileListAdapter.getItem(i)).getName()))
				return i;
		// -1 means the file is not listed yet.
		return -1;
	}

	static void tap(FileExplorerActivity ex, String name) throws Exception {
		// The listing arrives asynchronously, so the row is waited for before a fresh row view is
		// built from the adapter, with no view to reuse, and its item view is clicked.
		Host.runUntil(() -> row(ex, name) >= 0, 60000);
		ex.fileListAdapter.getView(row(ex, name), null, ex.fileList).findViewById(R.id.contentItemView).performClick();
	}

	static Bitmap shown(ImageActivity a, int page) {
		// Pages are looked up by pager index in the activity's fragment map.
		View v = ((ImageFragment) a.fragmentsMap.get(page)).getView();
		return ((BitmapDrawable) ((ImageViewer) v.findViewById(R.id.image)).getDrawable()).getBitmap();
	}

	static boolean fullShown(ImageActivity a, int page, int w, int h) {
		Bitmap b = shown(a, page);
		// The full picture is told apart by its size, for example 1000x750 for p2, since the page
		// may hold a smaller bitmap first.
		return b != null && b.getWidth() == w && b.getHeight() == h;
	}

	static void doubleTap(View v, long t) {
		for (int i = 0; i < 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in x,y pairs, and pointer i gets id i.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static float[] matrix(ImageViewer v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// Matrix value indices 0, 2 and 5 are scale x, translate x and translate y.
		return new float[] { m[0], m[2], m[5] }; // scale, left, top
	}

	/** Two fingers from..to px apart, then lifted. */
	static float[] pinch(ImageViewer v, float from, float to) {
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
		// The pointer index 1 goes in the action's bits from 8 up: the second finger lands from px
		// to the right of the first.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 150, 100 + from, 150));
		// Scale changes by to/from, so 20 then 60 gives 3x about the midpoint (100 + 120) / 2 =
		// 110.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 150, 100 + to, 150));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << 8, 100, 150, 100 + to, 150));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 150));
		return matrix(v);
	}

	@Test
	public void pinchAndDragStayWithinFit15xAndThePicture() {
		ImageViewer v = new ImageViewer(RuntimeEnvironment.getApplication());
		v.setImageBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		// Fit is min(200/400, 300/300) = 0.5, giving 200x150 with a top of (300 - 150) / 2 = 75.
		v.layout(0, 0, 200, 300); // fit: scale 0.5, 200x150 centred at top 75
		// 3x about (110,150): 600x450 from (-220,-75)
		assertArrayEquals(new float[] { 1.5f, -220, -75 }, pinch(v, 20, 60), 1e-3f);
		assertEquals(1.5f, pinch(v, 20, 600)[0], 1e-3); // 45x is past 15x: back to the start
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 150));
		// A 1000 px drag to the right; the 600 px wide picture in a 200 px view can move right
		// only until its left edge reaches 0.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1100, 150));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1100, 150));
		assertArrayEquals(new float[] { 1.5f, 0, -75 }, matrix(v), 1e-3f); // the left edge stays at 0
		// 100 to 15 px scales by 0.15: 1.5 × 0.15 = 0.225, below fit 0.5, so the view returns to
		// fit at left 0, top 75.
		assertArrayEquals(new float[] { .5f, 0, 75 }, pinch(v, 100, 15), 1e-3f); // below fit: fit
		assertFalse(v.isZoomed());
	}

	@Test
	public void viewerDownloadsPagesAndZooms() throws Exception {
		ServerActivity server = Host.startServerScreen();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, Host.addServer(server, "127.0.0.1", Host.USER, Host.PASSWORD)).setup().get();
		menu.explorerButton.performClick();
		FileExplorerActivity ex = Robolectric.buildActivity(FileExplorerActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		tap(ex, "media");
		tap(ex, "Photos");
		MediaDatabase cache = ServerActivity.smbSession.getCacheStore();
		// All three photos must be cached before p2 is tapped.
		Host.runUntil(() -> cache.hasCache("/media/Photos/p1.jpg") && cache.hasCache("/media/Photos/p2.jpg") && cache.hasCache("/media/Photos/p3.jpg"), 60000);
		tap(ex, "p2.jpg");
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, shadowOf(ex).getNextStartedActivity()).setup().get();
		// Page indices follow the order of the static pending file list.
		int two = ShareViewerActivity.pendingFiles.indexOf("/media/Photos/p2.jpg");
		int three = ShareViewerActivity.pendingFiles.indexOf("/media/Photos/p3.jpg");
		assertEquals(two, a.pager.getCurrentItem());
		Host.runUntil(() -> fullShown(a, two, 1000, 750), 60000);
		View p2 = ((ImageFragment) a.fragmentsMap.get(two)).getView();
		// Progress 100 once the full picture is shown.
		assertEquals(100, ((SeekBar) p2.findViewById(R.id.seekBar)).getProgress());

		ImageViewer viewer = (ImageViewer) p2.findViewById(R.id.image);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// The fitted scale, read before any zoom, is the base for the double-tap checks.
		float fit = matrix(viewer)[0];
		// At fit the pager handles the touch; while zoomed it returns false, leaving the touch to
		// the image.
		assertTrue(a.pager.onTouchEvent(down));
		doubleTap(viewer, 1000);
		assertEquals(3 * fit, matrix(viewer)[0], 1e-4);
		assertFalse(a.pager.onTouchEvent(down));
		// A different down time makes this a new gesture rather than a continuation of the first.
		doubleTap(viewer, 2000);
		assertEquals(fit, matrix(viewer)[0], 1e-4);
		assertTrue(a.pager.onTouchEvent(down));

		// With p3's cache entry gone, showing its page must download the picture again and store
		// the data anew.
		cache.deleteCache("/media/Photos/p3.jpg");
		a.pager.setCurrentItem(three);
		Host.runUntil(() -> fullShown(a, three, 800, 600), 60000);
		assertNotNull(cache.findCache("/media/Photos/p3.jpg").data);
		// Once the pager has moved on, page two holds a 640x480 bitmap instead of its 1000x750
		// full one.
		assertTrue(fullShown(a, two, 640, 480));

		// a page switched to full quality and back before its view exists, with progress between
		ImageFragment early = ImageFragment.newInstance("/media/Photos/p1.jpg");
		early.showHighQualityImage(true);
		early.onProgress((FileNode) ShareViewerActivity.pathMap.get("/media/Photos/p1.jpg"), 0.5f);
		early.showHighQualityImage(false);
		// Runs all posted work; the check is that none of it throws for a fragment without a view.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
