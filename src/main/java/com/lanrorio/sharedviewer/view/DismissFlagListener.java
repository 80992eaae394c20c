/*
 * Sets a shared AtomicBoolean to true when the dialog is dismissed, so code holding the same flag,
 * such as InterstitialAdListener.onAdLoaded, can see that the dialog is gone.
 */
package com.lanrorio.sharedviewer.view;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

final class DismissFlagListener implements DialogInterface.OnDismissListener {
    DismissFlagListener(AtomicBoolean dismissed) {
        super();
        this.dismissed = dismissed;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed.set(true);
    }
    
    final AtomicBoolean dismissed;
}
