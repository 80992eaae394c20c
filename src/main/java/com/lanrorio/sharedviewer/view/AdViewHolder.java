/*
 * Wraps a single MyNewAdView reference in a final field set at construction.
 */
package com.lanrorio.sharedviewer.view;

class AdViewHolder {
    final MyNewAdView adView;
    public AdViewHolder(MyNewAdView view) {
        this.adView = view;
    }
}
