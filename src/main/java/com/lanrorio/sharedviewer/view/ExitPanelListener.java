package com.lanrorio.sharedviewer.view;

/**
 * Callback pair for the exit panel's no and yes buttons.
 */
public interface ExitPanelListener {
    public void onNoClicked();
    public void onYesClicked();
}
