/*
 * Serves a file from an offset through the shared StreamBuffer, so reads come from its block cache
 * rather than a new remote stream. position starts at the offset and moves forward as
 * StreamSourceInputStream reads. Getting the buffer releases any buffer that was held for another
 * path or source.
 */
package com.lanrorio.sharedviewer.server;

import java.io.InputStream;

public class CachedStreamSource extends StreamSource {
    RemoteSource provider;
    String path;
    long start;
    StreamBuffer buffer;
    long length;
    long position;

    public CachedStreamSource(RemoteSource provider, String path, long offset) {
        this.provider = provider;
        this.path = path;
        this.start = offset;
        this.position = start;

        buffer = StreamBuffer.getInstance(provider, path);
        length = buffer.getSize();
    }

    @Override
    public InputStream openStream() {
        return new StreamSourceInputStream(this);
    }

    @Override
    public int getStatusCode() {
        return 206; // partial content
    }

    @Override
    public void close() {
    }

    @Override
    public long getLength() {
        // Bytes left after the offset, e.g. a 5,000,000-byte file opened at 1,000,000 gives
        // 4,000,000.
        return length - start;
    }

    @Override
    public long getOffset() {
        return start;
    }

    @Override
    public RemoteSource getProvider() {
        return provider;
    }
}
