/*
 * Adapts an SmbStreamSource to InputStream. Bulk reads go straight to its random-access file,
 * starting from the offset that file was seeked to.
 */
package com.lanrorio.sharedviewer.server;

import java.io.IOException;
import java.io.InputStream;

class SmbStreamInputStream extends InputStream {
    final SmbStreamSource stream;

    SmbStreamInputStream(SmbStreamSource stream) {
        super();
        this.stream = stream;
    }

    @Override
    public int read() {
        return 0;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream.randomAccess.read(b, off, len);
    }
}
