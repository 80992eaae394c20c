/*
 * Draws one list row per FileNode in the folder that is currently open. Each row shows a name, a
 * readable size, an icon or cached thumbnail, and optionally a duration and artist. The row for
 * the activity's current file is highlighted. A missing thumbnail is requested by posting a
 * FileExplorerThumbnailLoadTask to the worker handler, which later fills the row from the UI
 * thread. The row position is stored as the tag of the clickable inner view, and both the item
 * click listener and the thumbnail set task rely on it.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the items of the folder on top of directoryStack. directoryStack must not be empty when the
 * list is drawn.
 */
class FileExplorerAdapter extends BaseAdapter {

    final FileExplorerActivity activity;

    FileExplorerAdapter(FileExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // lastElement throws NoSuchElementException on an empty stack, so every adapter call
        // depends on a folder having been pushed.
        return activity.directoryStack.lastElement().items.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.directoryStack.lastElement().items.get(i);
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

        // Recycled rows may still show these fields from an earlier item, so both are hidden first
        // and shown again below only when this entry has data for them.
        view.findViewById(R.id.movieDuration).setVisibility(View.GONE);
        view.findViewById(R.id.artist).setVisibility(View.GONE);

        View v = view.findViewById(R.id.contentItemView);
        // The position tag lets the click listener find the entry. The thumbnail set task also
        // compares it to see whether this view still shows the same row.
        v.setTag(i);
        v.setOnClickListener(activity.itemClickListener);

        FileNode entry = (FileNode) getItem(i);
        ((TextView) v.findViewById(R.id.title)).setText(entry.getName());

        String sizeTxt = "";
        MediaType type = entry.type;
        if (type == MediaType.Movie) {
            // Movie sizes are shown in M or G. For example, 1,610,612,736 bytes is 1536 M, which
            // is at least 1024, so it shows as "1.50 G". 5,242,880 bytes shows as "5.0 M". Other
            // non-photo, non-music types keep an empty size.
            float sz = Float.valueOf(entry.size) / 1024 / 1024;
            if (sz >= 1024) {
                // The width-10 format pads with leading spaces, which the trim before setText
                // removes.
                sizeTxt = String.format("%10.2f", sz / 1024) + " G";
            } else {
                sizeTxt = String.format("%10.1f", sz) + " M";
            }
        } else if (type == MediaType.Photo || type == MediaType.Music) {
            // Photo and music sizes are shown in K or M. For example, 2,097,152 bytes is 2048 K,
            // so it shows as "2.00 M", while 512,000 bytes shows as "500.0 K".
            float sz = Float.valueOf(entry.size) / 1024;
            if (sz >= 1024) {
                sizeTxt = String.format("%10.2f", sz / 1024) + " M";
            } else {
                sizeTxt = String.format("%10.1f", sz) + " K";
            }
        }
        ((TextView) v.findViewById(R.id.movieSize)).setText(sizeTxt.trim());

        if (PreferenceHelper.getBoolean("pref_show_thumbnail", true)) {
            // A load task is posted on every redraw while the thumbnail is still null. Until its
            // set task runs, the row keeps the type icon chosen below.
            if (entry.thumbnail == null) activity.workerHandler.post(new FileExplorerThumbnailLoadTask(this, entry, v, i));
            if (entry.thumbnail != null) {
                ((ImageView) v.findViewById(R.id.thumbnail)).setImageBitmap(entry.thumbnail);
            } else {
                // Directories take priority over type. The remaining files get the movie, music or
                // photo icon, or the unknown icon for any other type.
                Drawable drawable = (entry.isDirectory()) ? activity.folderIcon :
                        (type == MediaType.Movie) ? activity.movieIcon :
                                (type == MediaType.Music) ? activity.musicIcon :
                                        (type == MediaType.Photo) ? activity.photoIcon : activity.unknownIcon;
                ((ImageView) v.findViewById(R.id.thumbnail)).setImageDrawable(drawable);
            }

            if (entry.duration != 0) {
                ((TextView) v.findViewById(R.id.movieDuration)).setVisibility(View.VISIBLE);
                DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                Date date = null;
                try {
                    // Parsing all zeros gives local midnight at the epoch date. Adding the
                    // duration in milliseconds and formatting it in the same zone yields the
                    // duration as a clock time. Durations of 24 hours or more wrap around.
                    date = new Date((new SimpleDateFormat("hh:mm:ss.S").parse("00:00:00.0")).getTime() + entry.duration);
                } catch (Exception ignored) {
                }
                if (date != null) {
                    String time = formatter.format(date);
                    // skip leading zeros and colons, but keep at least the last four characters
                    int offset;
                    // For example, 65,000 ms formats as "00:01:05". The loop stops at offset 4,
                    // which is not past length minus 4, so the result is "1:05". For 5,000 ms, the
                    // loop stops at offset 7 and falls back to "0:05". For 3,723,000 ms, the
                    // result is "1:02:03".
                    for (offset = 0; offset < time.length(); offset++) {
                        if (time.charAt(offset) != '0' && time.charAt(offset) != ':')
                            break;
                    }
                    time = time.substring(offset > time.length() - 4 ? time.length() - 4 : offset);
                    ((TextView) v.findViewById(R.id.movieDuration)).setText(time);
                }
            }

            // A non-blank metadata title replaces the file name set above. Blank titles keep the
            // name.
            if (entry.title != null && entry.title.trim().length() != 0) {
                ((TextView) v.findViewById(R.id.title)).setText(entry.title);
            }

            if (entry.artist != null && entry.artist.trim().length() != 0) {
                v.findViewById(R.id.artist).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(R.id.artist)).setText(entry.artist);
            }
        } else {
            Drawable drawable = (entry.isDirectory()) ? activity.folderIcon :
                    (type == MediaType.Movie) ? activity.movieIcon :
                            (type == MediaType.Music) ? activity.musicIcon :
                                    (type == MediaType.Photo) ? activity.photoIcon : activity.unknownIcon;
            ((ImageView) v.findViewById(R.id.thumbnail)).setImageDrawable(drawable);
        }

        // Both colours are set explicitly because a recycled view may still carry the green
        // highlight of another row.
        if (activity.currentFile != null && activity.currentFile.path.equals(entry.path)) {
            ((TextView) v.findViewById(R.id.title)).setTextColor(0xFF008800);
        } else {
            ((TextView) v.findViewById(R.id.title)).setTextColor(0xFF000000);
        }

        return view;
    }
}
