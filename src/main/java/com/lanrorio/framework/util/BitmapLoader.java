/*
 * Each decode runs BitmapFactory twice over the same source. A bounds-only pass fills outWidth and
 * outHeight. setSampleSize turns those into a power-of-two inSampleSize and switches the options
 * to a full decode. fit then scales the bitmap down to maxSize when subsampling alone left it
 * larger. The context and metrics parameters are not read here.
 */
package com.lanrorio.framework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Scaled decodes: the bounds are read first, then the image is subsampled and scaled so that its
 * longer side is at most maxSize pixels. type is the image's kind or extension ("jpg", "png"),
 * only named in errors: BitmapFactory finds the format itself. A failed decode throws IOException.
 */
public class BitmapLoader {

	public static Bitmap decodeBytes(Context context, DisplayMetrics metrics, byte[] data, String type, float maxSize) throws IOException {
		// Checked before data.length is read, so null data is reported as IOException.
		if (data == null)
			throw new IOException("No " + type + " image data");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		setSampleSize(opts, maxSize, type);
		return fit(BitmapFactory.decodeByteArray(data, 0, data.length, opts), maxSize, type);
	}

	public static Bitmap decodeFileAs(Context context, DisplayMetrics metrics, File file, String type, float maxSize) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		setSampleSize(opts, maxSize, type + " file " + file);
		return fit(BitmapFactory.decodeFile(file.getPath(), opts), maxSize, type + " file " + file);
	}

	public static Bitmap decodeFile(Context context, DisplayMetrics metrics, File file, int maxSize) throws IOException {
		return decodeFileAs(context, metrics, file, "image", maxSize);
	}

	private static void setSampleSize(BitmapFactory.Options opts, float maxSize, String what) throws IOException {
		// A bounds pass that could not read the image leaves these sizes unset or at -1, and that
		// is reported here as unreadable.
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			throw new IOException("Cannot read " + what);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Doubles the sample while the next halving still keeps the longer side at or above
		// maxSize. For 4000 px and maxSize 1000: 2000 and 1000 pass, 500 fails, so sample is 4.
		while (longer / (sample * 2) >= maxSize)
			sample *= 2;
		opts.inSampleSize = sample;
		opts.inJustDecodeBounds = false;
	}

	private static Bitmap fit(Bitmap bitmap, float maxSize, String what) throws IOException {
		if (bitmap == null)
			throw new IOException("Cannot decode " + what);
		int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longer <= maxSize)
			return bitmap;
		// Sampling divides only by powers of two, so sizes between maxSize and twice it land here.
		// For example, 3000 px at maxSize 1000 samples by 2 to 1500, then scales by 0.667 to 1000.
		float scale = maxSize / longer;
		// Math.max keeps a very thin image's short side at 1 pixel rather than rounding it to 0.
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		// createScaledBitmap can return the same object. The source is recycled only when a new
		// bitmap replaced it, so the returned bitmap is never recycled here.
		if (scaled != bitmap)
			bitmap.recycle();
		return scaled;
	}
}
