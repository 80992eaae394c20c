/*
 * Lets a listener hear when a PagedView starts scrolling, moves by dx and dy, and stops.
 */
package com.lanrorio.sharedviewer.view.page;

public interface PagedViewCallback {

    public void onScrollStarted(PagedView pagedView);

    public void onScrolled(PagedView pagedView, int dx, int dy);

    public void onScrollEnded(PagedView pagedView);

}
