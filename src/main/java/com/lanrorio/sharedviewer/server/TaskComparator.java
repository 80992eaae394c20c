/*
 * Orders load tasks by descending priority, so the sort in dispatch puts the most urgent task
 * first.
 */
package com.lanrorio.sharedviewer.server;

import java.util.Comparator;

class TaskComparator implements Comparator {
	final MediaLoader loader;
	
	TaskComparator(MediaLoader loader){
		this.loader=loader;
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareTasks((LoadTask)arg0,(LoadTask)arg1);
	}
	public int compareTasks(LoadTask task1, LoadTask task2) {
		// For example, priorities 5 and 2 give 2 - 5 = -3, so the task with priority 5 sorts
		// first.
		return task2.priority-task1.priority;
	}
}
