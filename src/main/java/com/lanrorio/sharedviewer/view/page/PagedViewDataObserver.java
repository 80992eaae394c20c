package com.lanrorio.sharedviewer.view.page;

import android.database.DataSetObserver;

class PagedViewDataObserver extends DataSetObserver {

    /**
     * Must be non-null before any onChanged call.
     */
    PagedView pagedView;

    @Override
    public void onInvalidated() {
        // Invalidation is ignored.
    }

    @Override
    public void onChanged() {
        // Re-apply the adapter and restore the page that was showing before.
        int page = pagedView.currentPage;
        pagedView.setAdapter(pagedView.adapter);
        pagedView.currentPage = page;
        // Aligns the scroll offset with the restored page.
        pagedView.setOffsetX(pagedView.offsetForPage(page));
    }

}
