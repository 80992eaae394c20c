package com.lanrorio.sharedviewer.server;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import java.net.MalformedURLException;

class SmbLoginThread extends Thread {
    final SmbSource source;

    SmbLoginThread(SmbSource source) {
        super();
        this.source = source;
    }

    /**
     * The result is true unless building the root URL or calling listFiles() on it throws. The listener is
     * then called on this thread.
     */
    @Override
    public void run() {
        SmbFile file;
        boolean result = true;

        try {
            file = new SmbFile("smb://" + source.user + ":" + source.password + "@" + source.host + "/");
            for (SmbFile smbFile : file.listFiles()) {
            }
        } catch (MalformedURLException e) {
            result = false;
            e.printStackTrace();
        } catch (SmbException e) {
            result = false;
            e.printStackTrace();
        }

        if (source.listener != null) {
            source.listener.onLoginResult(result);
        }
    }
}
