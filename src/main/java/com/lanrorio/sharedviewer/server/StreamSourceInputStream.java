/*
 * Turns a CachedStreamSource into an InputStream. Each bulk read pulls from the shared buffer at
 * the source's position and then moves that position forward.
 */
package com.lanrorio.sharedviewer.server;

import java.io.InputStream;

class StreamSourceInputStream extends InputStream {
    final CachedStreamSource source;

    public StreamSourceInputStream(CachedStreamSource source) {
        super();
        this.source = source;
    }

    @Override
    public int read() {
        return 0;
    }

    @Override
    public int read(byte[] b, int off, int len) {
        int n = source.buffer.read(source.position, b, off, len);
        source.position += n;
        return n;
    }
}
