/*
 * Handles the login outcome for one server entry and row index, on the thread that delivers the
 * result. On success it does four things: it replaces stored servers with the same name or address
 * by this entry, stamped with the current time; it saves the store; it copies path, description
 * and time into the row at index unless the add-server form is showing; and it posts the
 * post-login UI update. On failure it posts the error image. In both cases the connecting flag is
 * then cleared.
 */
package com.lanrorio.sharedviewer;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lanrorio.sharedviewer.config.ServerInfo;
import com.lanrorio.sharedviewer.server.LoginListener;

import java.util.Date;

class LoginResultCallback implements LoginListener {
    final ServerActivity activity;
    final ServerInfo entry;
    final int index;

    LoginResultCallback(ServerActivity activity, ServerInfo entry, int index) {
        this.activity = activity;
        this.entry = entry;
        this.index = index;
    }

    @Override
    public void onLoginResult(Boolean success) {
        if (success) {
            Log.d("", "login success.");
            // Removing by name and by address before adding keeps the saved list from holding a
            // second entry for the same server.
            activity.serverStore.removeByName(entry.name);
            activity.serverStore.removeByAddress(entry.address);
            entry.createdAt = new Date();
            activity.serverStore.addServer(entry);
            activity.serverStore.save();

            if (activity.newServerView.getVisibility() != View.VISIBLE) {
                ((ServerInfo) activity.servers.get(index)).path = entry.path;
                ((ServerInfo) activity.servers.get(index)).description = entry.description;
                ((ServerInfo) activity.servers.get(index)).createdAt = entry.createdAt;
            }
            // UI changes go through uiHandler or runOnUiThread because the login threads call this
            // method from a background thread.
            activity.uiHandler.post(new PostLoginRunnable(this));
            // Locking the activity makes the resumed check-and-clear atomic, so only one result
            // opens the menu screen. It opens only while the activity is resumed.
            synchronized (activity) {
                if (activity.resumed) {
                    activity.resumed = false;
                    activity.runOnUiThread(new HideAdRunnable(this));

                    Intent intent = new Intent(activity, MenuActivity.class);
                    intent.putExtra("serverIp", entry.address);
                    activity.startActivity(intent);
                }
            }
        } else {
            activity.uiHandler.post(new ConnectErrorRunnable(this));
        }
        activity.connecting = false;
    }
}
