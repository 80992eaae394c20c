/*
 * Adapts the activity's categories list to a list view, one row per Folder showing the folder's
 * name followed by a space. Each row's clickable inner view gets the shared categoryClickListener,
 * and its position is stored as that view's tag.
 */
package com.lanrorio.sharedviewer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrorio.sharedviewer.media.Folder;

class CategoryAdapter extends BaseAdapter {

    final ShareViewerActivity activity;

    CategoryAdapter(ShareViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.categories.size();
    }

    @Override
    public Object getItem(int i) {
        return activity.categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.category_list_item, null);
        }
        View v = view.findViewById(R.id.categoryItemView);
        // The tag is the row position as an Integer. This lets one listener shared by every row
        // tell the rows apart, even after a row view is recycled.
        v.setTag(i);
        v.setOnClickListener(activity.categoryClickListener);
        Folder entry = (Folder) getItem(i);
        ((TextView) view.findViewById(R.id.categoryName)).setText(entry.name + " ");
        return view;
    }
}
