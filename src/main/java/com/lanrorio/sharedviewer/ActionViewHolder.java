package com.lanrorio.sharedviewer;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

class ActionViewHolder {
    View actionView;
    MenuItem menuItem;

    /**
     * When hideProgress is true, the custom action view is removed. When false, the stored actionView
     * is restored.
     */
    public void toggleActionView(boolean hideProgress) {
        if (hideProgress) {
            menuItem.setActionView(null);
        } else {
            menuItem.setActionView(actionView);
        }
    }
}
