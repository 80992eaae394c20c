package com.lanrorio.sharedviewer;

import android.view.View;
import android.widget.EditText;

import com.lanrorio.sharedviewer.config.ServerInfo;

/**
 * Connects using the entered values for the server entry at index.
 */
class ServerLoginClickListener implements View.OnClickListener {
    final ServerActivity activity;
    final ServerInfo entry;
    final EditText usernameField;
    final EditText passwordField;
    final int index;

    ServerLoginClickListener(ServerActivity activity, ServerInfo entry, EditText usernameField, EditText passwordField, int index) {
        this.activity = activity;
        this.entry = entry;
        this.usernameField = usernameField;
        this.passwordField = passwordField;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Works on a copy, so the shown entry is not changed here. The username field fills path and
        // the password field fills description.
        ServerInfo info = entry.copy();
        info.path = usernameField.getText().toString();
        info.description = passwordField.getText().toString();
        activity.connectToServer(info, index);
    }
}
