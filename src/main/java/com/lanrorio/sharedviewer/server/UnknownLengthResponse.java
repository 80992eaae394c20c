/*
 * GET request that reports -1 as its response content length, whatever headers arrive.
 */
package com.lanrorio.sharedviewer.server;

public class UnknownLengthResponse extends org.apache.commons.httpclient.methods.GetMethod {

    public UnknownLengthResponse(String url) {
        super(url);
    }

    @Override
    public long getResponseContentLength() {
        return -1L;
    }
}
