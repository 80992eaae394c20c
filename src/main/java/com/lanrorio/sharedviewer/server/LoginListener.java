/*
 * Receives the outcome of an asynchronous login, called on the thread that performed the check.
 */
package com.lanrorio.sharedviewer.server;

public interface LoginListener {
    void onLoginResult(Boolean ok);
}
