/*
 * Checks WebDAV credentials by sending one GET to the base URL on a background thread. It reports
 * the outcome to the source's listener from that thread.
 */
package com.lanrorio.sharedviewer.server;

import android.util.Log;

import java.io.IOException;

class WebDavLoginThread extends Thread {
    final WebDavSource source;

    WebDavLoginThread(WebDavSource source) {
        super();
        this.source = source;
    }

    @Override
    public void run() {
        boolean result = true;

        try {
            org.apache.commons.httpclient.HttpMethod response = new UnknownLengthResponse(source.buildBaseUrl());
            source.client.executeMethod(response);
            Log.d("", "status code=" + response.getStatusCode());
            // Only 401 counts as failure; every other status, such as 404 or 500, counts as
            // success. An IOException also means failure.
            if (response.getStatusCode() == 401) { // Unauthorized
                result = false;
            } else {
                result = true;
            }
            response.releaseConnection();
        } catch (IOException e) {
            result = false;
            e.printStackTrace();
        }

        if (source.listener != null) {
            source.listener.onLoginResult(result);
        }
    }
}
