package com.lanrorio.sharedviewer.server;

public class UnknownLengthResponse extends b.a.a.b.c.d {

    public UnknownLengthResponse(String url) {
        super(url);
    }

    /**
     * Always returns -1L, whatever the URL.
     */
    @Override
    public long a() {
        return -1L;
    }
}
