/*
 * VideoService installs this as the process-wide default handler, so an uncaught exception on any
 * thread is only printed.
 */
package com.lanrorio.sharedviewer.video;

class PrintingExceptionHandler implements Thread.UncaughtExceptionHandler {
	final VideoService service;
    PrintingExceptionHandler(VideoService service) {
    	this.service = service;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
    }
}
