/*
 * Draws the files of the currently selected category, one row per FileNode, much like the file
 * explorer rows. Here the size format and icon come from the activity's mediaType, not from each
 * entry, and the name is the URL-decoded last path segment. Missing thumbnails are requested
 * through ShareViewerThumbnailLoadTask on the worker handler. The row position is stored as the
 * tag of the clickable inner view for the click listener and the thumbnail set task.
 */
package com.lanrorio.sharedviewer;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.media.FileNode;
import com.lanrorio.sharedviewer.media.MediaType;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class ShareViewerAdapter extends BaseAdapter {

    final ShareViewerActivity activity;

    ShareViewerAdapter(ShareViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // With no category selected, the list is empty, so getItem's null result is never reached
        // through getView.
        return activity.currentCategory != null ? activity.currentCategory.children.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return activity.currentCategory != null ? activity.currentCategory.children.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.content_list_item, null);
        }

        // Recycled rows may still show these fields from an earlier item, so they are hidden here
        // and shown again only when this entry has the data.
        view.findViewById(R.id.movieDuration).setVisibility(View.GONE);
        view.findViewById(R.id.artist).setVisibility(View.GONE);

        View v = view.findViewById(R.id.contentItemView);
        v.setTag(i);
        v.setOnClickListener(activity.contentClickListener);

        FileNode entry = (FileNode) getItem(i);
        // The name is the text after the last '/'. If there is no '/', the index is -1 and the
        // whole path is used. Percent escapes are decoded, so "My%20Clip.mp4" shows as "My
        // Clip.mp4".
        int idx = entry.path.lastIndexOf('/');
        String name = entry.path.substring(idx + 1);
        ((TextView) view.findViewById(R.id.title)).setText(URLDecoder.decode(name));

        String sizeTxt = "";
        // The unit is chosen by the category's media type, so all rows in a category share one
        // format. For a movie, 3,221,225,472 bytes shows as "3.00 G" and 734,003,200 bytes shows
        // as "700.0 M". Any other type shows no size.
        if (activity.mediaType == MediaType.Movie) {
            float sz = Float.valueOf(entry.size) / 1024 / 1024;
            if (sz >= 1024) {
                sizeTxt = String.format("%10.2f", sz / 1024) + " G";
            } else {
                sizeTxt = String.format("%10.1f", sz) + " M";
            }
        } else if (activity.mediaType == MediaType.Photo || activity.mediaType == MediaType.Music) {
            // For example, a 4,194,304 byte photo is 4096 K, so it shows as "4.00 M". A 102,400
            // byte file shows as "100.0 K".
            float sz = Float.valueOf(entry.size) / 1024;
            if (sz >= 1024) {
                sizeTxt = String.format("%10.2f", sz / 1024) + " M";
            } else {
                sizeTxt = String.format("%10.1f", sz) + " K";
            }
        }
        ((TextView) view.findViewById(R.id.movieSize)).setText(sizeTxt.trim());

        if (PreferenceHelper.getBoolean("pref_show_thumbnail", true)) {
            // The load task is posted on every redraw while the thumbnail is null. The placeholder
            // icon set below stays until the set task replaces it.
            if (entry.thumbnail == null) activity.workerHandler.post(new ShareViewerThumbnailLoadTask(this, entry, v, i));

            if (entry.thumbnail != null) {
                ((ImageView)view.findViewById(R.id.thumbnail)).setImageBitmap(entry.thumbnail);
            } else {
                // For any type other than movie, music or photo, the drawable stays null, which
                // clears the image left by a recycled row.
                Drawable drawable = null;
                if (activity.mediaType == MediaType.Movie)
                    drawable = activity.movieIcon;
                else if (activity.mediaType == MediaType.Music)
                    drawable = activity.musicIcon;
                else if (activity.mediaType == MediaType.Photo)
                    drawable = activity.photoIcon;
                ((ImageView)view.findViewById(R.id.thumbnail)).setImageDrawable(drawable);
            }

            if (entry.duration != 0) {
                ((TextView) view.findViewById(R.id.movieDuration)).setVisibility(View.VISIBLE);
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Date date = null;
                try {
                    // The epoch-date local midnight from parsing zeros, plus the duration in
                    // milliseconds, formats as the duration on a 24-hour clock. Longer durations
                    // wrap.
                    date = new Date((new SimpleDateFormat("hh:mm:ss.S").parse("00:00:00.0")).getTime() + entry.duration);
                } catch (Exception ignored) {
                }
                if (date != null) {
                    String time = formatter.format(date);
                    // skip leading zeros and colons, but keep at least the last four characters
                    int offset;
                    // For example, 125,000 ms formats as "00:02:05" and trims to "2:05". 9,000 ms
                    // formats as "00:00:09" and keeps its last four characters, "0:09".
                    for (offset = 0; offset < time.length(); offset++) {
                        if (time.charAt(offset) != '0' && time.charAt(offset) != ':')
                            break;
                    }
                    time = time.substring(offset > time.length() - 4 ? time.length() - 4 : offset);
                    ((TextView) view.findViewById(R.id.movieDuration)).setText(time);
                }
            }

            // A non-blank metadata title overrides the decoded file name. A blank one is ignored.
            if (entry.title != null && entry.title.trim().length() != 0) {
                ((TextView) view.findViewById(R.id.title)).setText(entry.title);
            }

            if (entry.artist != null && entry.artist.trim().length() != 0) {
                view.findViewById(R.id.artist).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.artist)).setText(entry.artist);
            }
        } else {
            Drawable drawable = null;
            if (activity.mediaType == MediaType.Movie)
                drawable = activity.movieIcon;
            else if (activity.mediaType == MediaType.Music)
                drawable = activity.musicIcon;
            else if (activity.mediaType == MediaType.Photo)
                drawable = activity.photoIcon;
            ((ImageView)view.findViewById(R.id.thumbnail)).setImageDrawable(drawable);
        }

        // The current file is shown in green. Every other row is reset to black because views are
        // recycled.
        if (activity.currentFile != null && activity.currentFile.path.equals(entry.path)) {
            ((TextView) view.findViewById(R.id.title)).setTextColor(0xFF008800);
        } else {
            ((TextView) view.findViewById(R.id.title)).setTextColor(0xFF000000);
        }

        return view;
    }
}
