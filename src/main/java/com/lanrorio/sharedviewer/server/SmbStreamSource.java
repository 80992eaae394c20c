/*
 * Opens one SMB file for reading from an offset using jcifs random access. The constructor does
 * all the work: it builds the URL from the owner's credentials and host plus the decoded path,
 * checks that the file exists, opens it read-only and seeks. Any failure is caught and leaves
 * randomAccess null. getStatusCode then reports 404 and getLength reports -1; otherwise the status
 * is 200.
 */
package com.lanrorio.sharedviewer.server;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbRandomAccessFile;

import android.net.Uri;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

class SmbStreamSource extends StreamSource {
    final SmbSource owner;
    String path;
    SmbFile file;
    SmbRandomAccessFile randomAccess;
    long offset;
    long length = -1;

    public SmbStreamSource(SmbSource owner, String path, long offset) {
        super();

        this.owner = owner;
        this.path = path;
        this.offset = offset;

        try {
            // Paths are kept URL-encoded, as listFiles produces them, so they are decoded here.
            file = new SmbFile("smb://" + owner.user + ":" + owner.password + "@" + owner.host + Uri.decode(path));
            // When exists() returns false, the file is dropped and the status becomes 404.
            if (!file.exists()) {
                file = null;
            } else {
                randomAccess = new SmbRandomAccessFile(file, "r");
                // Seeking makes the first read start at offset, so a stream opened at 1000 begins
                // with byte 1000.
                randomAccess.seek(offset);
            }
        } catch (MalformedURLException e) {
        } catch (SmbException smbException) {
            smbException.printStackTrace();
        } catch (UnknownHostException e1) {
        }
    }

    @Override
    public InputStream openStream() {
        return new SmbStreamInputStream(this);
    }

    @Override
    public int getStatusCode() {
        return randomAccess != null ? 200 : 404;
    }

    @Override
    public void close() {
        // Closes only the random-access file, and does nothing if it never opened.
        try {
            if (randomAccess != null) {
                randomAccess.close();
            }
        } catch (SmbException smbException) {
            smbException.printStackTrace();
        }
    }

    /**
     * Worked out once and cached, e.g. length() 5000 and offset 1000 give 4000. It stays -1 if the file
     * did not open or length() throws.
     */
    @Override
    public long getLength() {
        if (length == -1 && file != null && randomAccess != null) {
            try {
                length = file.length() - offset;
            } catch (SmbException smbException) {
                smbException.printStackTrace();
            }
        }
        return length;
    }

    @Override
    public long getOffset() {
        return offset;
    }

    @Override
    public RemoteSource getProvider() {
        return owner;
    }
}
