package com.lanrorio.sharedviewer.server;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import android.content.Context;
import android.net.Uri;

import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.media.FileNode;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class SmbSource extends RemoteSource {

    String host;
    String workgroup;
    String user;
    String password;

    public String getHost() {
        return host;
    }

    public String getWorkgroup() {
        return workgroup;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public SmbSource(Context context) {
        this.context = context;
    }

    /**
     * Arguments in order are workgroup, host, user and password, each a String. A wrong type fails
     * on the cast.
     */
    @Override
    public synchronized void login(Object... args) {
        workgroup = (String)args[0];
        host = (String)args[1];
        user = (String)args[2];
        password = (String)args[3];

        // The result comes back through listener from the new thread, not from this call.
        SmbLoginThread thread = new SmbLoginThread(this);
        thread.start();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public synchronized StreamSource openFile(String path, long offset) {
        return new SmbStreamSource(this, path, offset);
    }

    @Override
    public synchronized List listFiles(String parent) throws SmbException, MalformedURLException {
        List list = new ArrayList();

        // parent arrives URL-encoded, as this method produces it, and is decoded before use; e.g.
        // '/My%20Music/' becomes '/My Music/'.
        SmbFile dir = new SmbFile("smb://" + user + ":" + password + "@" + host + Uri.decode(parent));
        SmbFile files[] = dir.listFiles();
        for (SmbFile file: files) {
            FileNode node = new FileNode();
            node.parent = parent;
            node.path = file.getPath().substring(file.getPath().indexOf("://") + 3);
            node.path = node.path.substring(node.path.indexOf("/"));
            // hide administrative shares and, if preferred, system volumes
            if (node.path.equals("/ADMIN$/")) {
                continue;
            }
            // Defaults to true when the preference is unset.
            if (PreferenceHelper.getBoolean("pref_ignore_system_volume", true)) {
                if (node.path.equals("/C$/") || node.path.equals("/Macintosh HD/") || node.path.equals("/BOOTCAMP/")) {
                    continue;
                }
            }
            // Encodes every character except '/', so '/My Music/' becomes '/My%20Music/'.
            node.path = Uri.encode(node.path, "/");
            // Modification time and size are stored as decimal strings.
            node.lastModified = String.valueOf(file.getLastModified());
            node.size = String.valueOf(file.length());
            node.isDirectory = file.isDirectory();
            list.add(node);
        }

        return list;
    }
}
