/*
 * Runs a set of worker threads over a FIFO queue of folder tasks. enqueue adds a task and calls
 * dispatch, which gives at most one task to the first idle worker. Each worker calls dispatch
 * again after finishing, and these calls drain the rest of the queue. All queue access is
 * synchronized on the pool.
 */
package com.lanrorio.sharedviewer.media;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class WorkerPool {
	final MediaScanner scanner;
	List workers;
	Queue queue;
	int maxWorkers;
	NodeListener listener = null;
	/**
	 * The path of the last task handed out; "" before any.
	 */
	String currentPath = "";

	public WorkerPool(MediaScanner scanner, int maxWorkers, NodeListener listener) {
		this.scanner = scanner;
		this.workers = new ArrayList();
		this.queue = new LinkedList();
		this.maxWorkers = maxWorkers;
		this.listener = listener;
		startWorkers();
	}

	private void startWorkers() {

		for (int i = 0; i < maxWorkers; i++) {
			Worker worker = new Worker(scanner, this);
			worker.start();
			workers.add(worker);
		}
	}

	private Worker findIdleWorker() {
		Worker idled = null;
		for (Worker worker : (List<Worker>) workers) {
			if (!worker.busy) {
				idled = worker;
				break;
			}
		}
		return idled;
	}

	/**
	 * Drops pending tasks and terminates every worker; dispatch makes no replacements afterwards,
	 * because the scanner sets stopped before calling this.
	 */
	synchronized public void cancelAll(){
		queue.clear();
		for (Worker worker : (List<Worker>) workers) {

			worker.terminate();
		}
	}

	synchronized public int getQueueSize() {
		return queue.size();
	}

	/**
	 * MediaScanner compares this with 1 to find the last running task.
	 */
	synchronized public int getBusyCount() {
		int busyCount = 0;
		for (Worker worker : (List<Worker>) workers) {

			if (worker.busy) {
				busyCount++;
			}
		}
		return busyCount;
	}

	synchronized public void enqueue(FileNode task) {
		queue.add(task);
		dispatch();
	}

	synchronized public String getCurrentPath() {
		return currentPath;
	}

	synchronized public void dispatch() {

		// When paused or stopped, tasks stay in the queue untouched.
		if (scanner.stopped || queue.size() <= 0 || scanner.paused.get()) {
			return;
		}
		Worker idleWorker = findIdleWorker();
		// With no idle worker, the task waits in the queue until a finishing worker calls
		// dispatch.
		if (idleWorker != null) {
			// Under the worker's monitor, where an idle worker decides to end, so it cannot end
			// between this check and the assign.
			synchronized (idleWorker) {
				// a worker that timed out has finished its thread and must be replaced
				if (idleWorker.stopped) {
					workers.remove(idleWorker);
					idleWorker = new Worker(scanner, this);
					idleWorker.start();
					workers.add(idleWorker);
				}
				// The size check above ensures poll returns a task here.
				FileNode task = (FileNode) queue.poll();
				idleWorker.assign(task);
				currentPath = task.path;
			}
		}
	}
}
