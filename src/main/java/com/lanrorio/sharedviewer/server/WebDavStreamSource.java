/*
 * Streams one WebDAV file from an offset, using a GET sent in the constructor; a nonzero offset
 * adds a Range header. The response body becomes the stream. The response status and
 * Content-Length header supply getStatusCode and getLength. close releases everything once and
 * keeps the shared connection count in step.
 */
package com.lanrorio.sharedviewer.server;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class WebDavStreamSource extends StreamSource {
    final WebDavSource source;
    String path;
    long length = -1L;
    long offset;
    InputStream stream;
    org.apache.commons.httpclient.HttpMethod request;
    boolean closed = false;

    public WebDavStreamSource(WebDavSource source, String path, long offset) {
        super();

        this.source = source;
        this.path = path;
        this.offset = offset;

        try {
            request = new UnknownLengthResponse(source.buildBaseUrl() + this.path);
            if (this.offset != 0) {
                // E.g. offset 1000 sends 'bytes=1000-', which asks for everything from byte 1000
                // to the end.
                request.setRequestHeader("Range", "bytes=" + this.offset + "-");
            }
            source.client.executeMethod(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counted even when the request failed, because close decrements it in every case.
        WebDavSource.connectionCount++;
        Log.d("", "+ wdavConCount=" + WebDavSource.connectionCount);
    }

    @Override
    public InputStream openStream() {
        try {
            // Returns null if getting the body fails on the first call.
            stream = request.getResponseBodyAsStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }

    @Override
    public int getStatusCode() {
        return request.getStatusCode();
    }

    @Override
    public synchronized void close() {
        // The flag makes repeated close calls harmless, so the counter drops once per source.
        // synchronized stops two threads from both passing the check.
        if (!closed) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Aborting stops the transfer, so the unread rest of the body is not consumed before
            // the connection is released.
            request.abort();
            request.releaseConnection();
            WebDavSource.connectionCount--;
            Log.d("", "- wdavConCount=" + WebDavSource.connectionCount);

            closed = true;
        }
    }

    @Override
    public long getLength() {
        if (length == -1L) {
            // For a ranged request this is the length of the returned part, that is, the bytes
            // from offset onward. The value is cached once found and stays -1 when the header is
            // absent.
            org.apache.commons.httpclient.Header contentLength = request.getResponseHeader("Content-Length");
            if (contentLength != null) {
                length = Long.valueOf(contentLength.getValue());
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
        return source;
    }
}
