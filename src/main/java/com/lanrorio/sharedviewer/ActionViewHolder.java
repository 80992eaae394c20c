package com.lanrorio.sharedviewer;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

class ActionViewHolder {
    View actionView;
    MenuItem menuItem;

    /**
     * When progress is true, the custom action view is removed. When false, the stored actionView
     * is restored.
     */
    public void toggleActionView(boolean progress) {
        if (progress) {
            menuItem.setActionView(null);
        } else {
            menuItem.setActionView(actionView);
        }
    }
}
