/*
 * Hides the rate dialog view, then forwards the click, with the same clicked view, to the wrapped
 * listener.
 */
package com.lanrorio.sharedviewer.view;

import android.view.View;

class RateDialogCancelListener implements View.OnClickListener {
    public RateDialogCancelListener(RateDialog dialog, View.OnClickListener l) {
        this.dialog = dialog;
        this.l = l;
    }
    @Override
    public void onClick(View v) {
        dialog.setVisibility(View.GONE);
        l.onClick(v);
    }
    final RateDialog dialog;
    final View.OnClickListener l;
}
