package com.lanrorio.sharedviewer.server;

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

    /**
     * Reads go to the source's randomAccess at its current position.
     */
    @Override
    public int read(byte[] b, int off, int len) {
        return stream.randomAccess.a(b, off, len);
    }
}
