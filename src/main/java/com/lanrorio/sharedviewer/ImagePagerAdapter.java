/*
 * Gives a view pager one image fragment for each path in the static
 * ShareViewerActivity.pendingFiles list, so the page count follows that list's size. Each fragment
 * it creates is recorded in the activity's fragmentsMap under its position. The fragment at the
 * activity's currentPage is told to show its high-quality image at once.
 */
package com.lanrorio.sharedviewer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanrorio.sharedviewer.view.ImageFragment;

class ImagePagerAdapter extends FragmentStatePagerAdapter {

    final ImageActivity activity;
    public ImagePagerAdapter(ImageActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment frag = ImageFragment.newInstance((String) ShareViewerActivity.pendingFiles.get(position));
        // put replaces any older entry, so a page that is created again maps to its newest
        // fragment.
        activity.fragmentsMap.put(position, frag);
        if (activity.currentPage == position) {
            frag.showHighQualityImage(true);
        }
        return frag;
    }

    @Override
    public int getCount() {
        return ShareViewerActivity.pendingFiles.size();
    }
}
