package com.lanrorio.sharedviewer.server;

import a.d.az;
import a.d.ba;

import java.net.MalformedURLException;

class SmbLoginThread extends Thread {
    final SmbSource source;

    SmbLoginThread(SmbSource source) {
        super();
        this.source = source;
    }

    /**
     * The result is true unless building the root URL or calling t() on it throws. The listener is
     * then called on this thread.
     */
    @Override
    public void run() {
        ba file;
        boolean result = true;

        try {
            file = new ba("smb://" + source.user + ":" + source.password + "@" + source.host + "/");
            for (ba smbFile : file.t()) {
            }
        } catch (MalformedURLException e) {
            result = false;
            e.printStackTrace();
        } catch (az e) {
            result = false;
            e.printStackTrace();
        }

        if (source.listener != null) {
            source.listener.onLoginResult(result);
        }
    }
}
