/*
 * Common type for a remote file opened at an offset. It supplies the body stream, an HTTP-style
 * status, the remaining length and the owning source.
 */
package com.lanrorio.sharedviewer.server;

import java.io.InputStream;

public abstract class StreamSource {
    public abstract InputStream openStream();

    public abstract int getStatusCode();
    public abstract void close();
    public abstract long getLength();
    public abstract long getOffset();

    public abstract RemoteSource getProvider();
}
