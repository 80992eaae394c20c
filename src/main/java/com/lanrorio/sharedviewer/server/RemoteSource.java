/*
 * Base for the SMB and WebDAV sources: it opens remote files as stream sources, lists directories
 * and logs in. It holds the saved server entry, a connected flag, the Android context and the
 * listener that the login threads notify.
 */
package com.lanrorio.sharedviewer.server;

import android.content.Context;

import com.lanrorio.sharedviewer.config.ServerInfo;

import java.io.IOException;
import java.util.List;

public abstract class RemoteSource {

    private ServerInfo entry;
    public boolean connected = false;
    public Context context;

    LoginListener listener;
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    public ServerInfo getEntry() {
        return entry;
    }

    public void setEntry(ServerInfo entry) {
        this.entry = entry;
    }

    public abstract StreamSource openFile(String path, long offset);

    public abstract List listFiles(String parent) throws IOException;

    /**
     * Each subclass defines the order and types of the arguments. The call returns before the
     * result is known; the result arrives through listener.
     */
    public abstract void login(Object... args);

    public abstract void disconnect();
}
