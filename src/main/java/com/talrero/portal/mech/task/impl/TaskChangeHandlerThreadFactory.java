/*
 * Creates named worker threads for task change handling and runs a watchdog that interrupts any of
 * them that stay too long on one task. Every thread this factory makes goes into a static
 * copy-on-write list shared by all factory instances. Through the current-thread methods, a worker
 * can tag itself with the task of the event it handles, and its start time can be stamped and
 * cleared. A single-thread scheduler, started in the constructor, scans that list and interrupts
 * threads whose elapsed processing time exceeds TaskMechanics.DEFAULT_LOCK_VALID_TIME.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;

public class TaskChangeHandlerThreadFactory implements ThreadFactory {

	private static Logger logger = LoggingUtils.getLogger("task",TaskChangeHandlerThreadFactory.class);

	private ScheduledExecutorService exSs = Executors.newSingleThreadScheduledExecutor();
	
	/** Defines a task ID an its handling duration. */
	static class ChangeHandlerThread extends Thread {
		/**
		 * Processing start as epoch milliseconds, with -1 meaning idle; atomic because the
		 * watchdog thread reads it while the worker writes it.
		 */
		private AtomicLong elapsedTime = new AtomicLong(-1); 
		private IURI taskID;
		
		public ChangeHandlerThread(Runnable runnable, String name) {
			super(runnable, name);
		}
		
		public IURI getTaskID() {
			return taskID;
		}
		
		public void clearProcessingStartTime(){
			elapsedTime.set(-1);
		}
		
		public void setProcessingStartTime(){
			elapsedTime.set(System.currentTimeMillis());
		}
		/** Returns the elapsed time in milliseconds, or -1 if no processing start time is set. */
		public long getElapsedTime() {
			// Example: a start of 1000 and a current time of 4500 give 3500; while idle it returns
			// -1, which the watchdog's greater-than-zero test skips.
			return elapsedTime.get()>0 ? System.currentTimeMillis() - elapsedTime.get() : elapsedTime.get();
		}
		
		public void clearState() {
			this.taskID=null;
		}
		
		public void updateState(ITaskChangedEvent elem) {
			this.taskID = elem.getTaskURI(); 
		}
	}
	/**
	 * Static, so all factory instances share one list; copy-on-write lets the watchdog iterate
	 * without locking while new threads are added.
	 */
	private static List<ChangeHandlerThread> threadList = new CopyOnWriteArrayList<ChangeHandlerThread>();
	public List<ChangeHandlerThread> getThreads(){
		return threadList;
	}
	@Override
	public Thread newThread(Runnable runnable) {
		ChangeHandlerThread chT;
		// Holding the lock keeps the size read and the add together, so concurrent calls cannot
		// get the same number; the first thread is named "[1]".
		synchronized (threadList) {
			chT = new ChangeHandlerThread(runnable, "TE Task Change Handler ["+(threadList.size()+1)+"]"); // Just to start with an ID=1 :)
			threadList.add(chT);
		}
		return chT;
	}
	
	public void clearCurrentThreadState() {
		currentThread().clearState();
	}
	public ChangeHandlerThread currentThread(long id) {
		// Optional.get throws NoSuchElementException when no listed thread has this id, so the id
		// must belong to a thread from this factory.
		return threadList.stream().filter(e -> e.getId() == id).findFirst().get();
	}
	public ChangeHandlerThread currentThread() {
		// Same precondition: call it only from a thread this factory created.
		return threadList.stream().filter(e -> e.getId() == Thread.currentThread().getId()).findFirst().get();
	}
	public void updateCurrentThread(ITaskChangedEvent elem) {
		currentThread().updateState(elem);
	}

	static boolean isCurrentTaskRuleThread(IURI taskID) {
		// Unlike currentThread, this returns false instead of throwing when the caller is not a
		// handler thread.
		Optional<ChangeHandlerThread> opt = threadList.stream().filter(e -> e.getId() == Thread.currentThread().getId()).findFirst();
		if (opt.isPresent())
			return taskID.equals(opt.get().getTaskID());
		return false;
	}

	TaskChangeHandlerThreadFactory() {
		
		// First run after 5 seconds, then every 5 seconds; the catch keeps one failed scan from
		// cancelling later runs, because scheduleAtFixedRate stops a task that throws.
		exSs.scheduleAtFixedRate(()->{
			try {
					List<ChangeHandlerThread> threads = getThreads();
					for (ChangeHandlerThread thread: threads) {
						// Threads already interrupted are skipped, so a slow worker is not
						// interrupted and logged again on every scan.
						if(thread.getElapsedTime()>0 && !thread.isInterrupted() && thread.getElapsedTime() > TaskMechanics.DEFAULT_LOCK_VALID_TIME) {
							logger.warn("Task Handler Thread: "+thread.getName()+", expired in "+TaskMechanics.DEFAULT_LOCK_VALID_TIME+"ms, while processing "+thread.getTaskID()+"  , interrupting!");
							thread.interrupt();
						}
						
					}
			}catch(Exception e) {
				logger.warn("Exception occured while overwatching threads of TaskChangeHandler",e);
			}
		 },5,5, TimeUnit.SECONDS);
	}

}
