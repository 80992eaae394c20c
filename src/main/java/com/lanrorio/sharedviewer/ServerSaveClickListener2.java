package com.lanrorio.sharedviewer;

import android.view.View;
import android.widget.EditText;

import com.lanrorio.sharedviewer.config.ServerInfo;

/**
 * Connects using the entered values for the server entry at index.
 */
class ServerSaveClickListener2 implements View.OnClickListener {
    final ServerActivity activity;
    final ServerInfo entry;
    final EditText nameField;
    final EditText addressField;
    final int index;

    ServerSaveClickListener2(ServerActivity activity, ServerInfo entry, EditText nameField, EditText addressField, int index) {
        this.activity = activity;
        this.entry = entry;
        this.nameField = nameField;
        this.addressField = addressField;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        // Works on a copy, so the shown entry is not changed here. The name field fills path and
        // the address field fills description.
        ServerInfo info = entry.copy();
        info.path = nameField.getText().toString();
        info.description = addressField.getText().toString();
        activity.connectToServer(info, index);
    }
}
