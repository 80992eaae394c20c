package com.lanrorio.sharedviewer.view;

import android.content.DialogInterface;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sets the shared flag to true when the dialog is dismissed, so other holders of the flag can see
 * it.
 */
final class DismissFlagListener implements DialogInterface.OnDismissListener {
    DismissFlagListener(AtomicBoolean b) {
        super();
        this.b = b;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        b.set(true);
    }
    
    final AtomicBoolean b;
}
