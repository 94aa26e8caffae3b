package com.talrero.portal.mech.task.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.service.task.event.ITaskChangedEvent;
import com.talrero.portal.service.task.event.impl.TaskChangedEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Hands task change events to in-process subscribers (for example the task event orchestrator
 * and the voting listener) on one background thread, in the order the changes happened.
 * Subscribers are held statically, so they can register before the task mechanics starts.
 */
public class CustomTaskChangeHandler {

	private static Logger logger = LoggingUtils.getLogger("task", CustomTaskChangeHandler.class);

	/**
	 * Receives task change events after they have been applied.
	 */
	public interface ICustomTaskEventSubscriber {

		public String getDescription();

		public void deliver(ITaskChangedEvent event);
	}

	/**
	 * Copy-on-write, so deliver iterates over a snapshot; subscribers added or removed during a
	 * delivery take effect from the next event, with no ConcurrentModificationException.
	 */
	private static final List<ICustomTaskEventSubscriber> subscribers = new CopyOnWriteArrayList<ICustomTaskEventSubscriber>();

	TaskMechanics m_taskMechanics;
	private ExecutorService m_executor;

	public CustomTaskChangeHandler(TaskMechanics taskMechanics) {
		m_taskMechanics = taskMechanics;
	}

	public static void addSubscriber(ICustomTaskEventSubscriber subscriber) {
		if (!subscribers.contains(subscriber)) {
			subscribers.add(subscriber);
			logger.debug("Added task change subscriber: " + subscriber.getDescription());
		}
	}

	public static void removeSubscriber(ICustomTaskEventSubscriber subscriber) {
		subscribers.remove(subscriber);
	}

	public void init(IComponentData data, String phase) throws InitializationException {
		// A single thread delivers events in the order they were queued. It is a daemon thread, so
		// pending deliveries never hold up JVM exit.
		m_executor = Executors.newSingleThreadExecutor(runnable -> {
			Thread thread = new Thread(runnable, "TE Custom Task Change Handler");
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Waits at most 30 seconds for queued deliveries to finish.
	 */
	public void shutdown() {
		ExecutorService executor = m_executor;
		// Cleared before the executor stops, so new events are dropped from here on.
		m_executor = null;
		if (executor != null) {
			executor.shutdown();
			try {
				// Deliveries still running after 30 seconds are not cancelled; shutdown just
				// returns.
				executor.awaitTermination(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Events queued before init or after shutdown are dropped.
	 */
	public void queueTaskChangeEvent(final TaskChangedEvent event) {
		// Read once, so the null check and execute use the same executor even if shutdown runs at
		// the same time.
		ExecutorService executor = m_executor;
		// With no subscribers the event is not queued, so a subscriber added later never sees it.
		if (executor == null || subscribers.isEmpty()) {
			return;
		}
		executor.execute(() -> deliver(event));
	}

	/**
	 * A failing subscriber is logged and does not keep the event from the others.
	 */
	protected void deliver(ITaskChangedEvent event) {
		for (ICustomTaskEventSubscriber subscriber : subscribers) {
			try {
				subscriber.deliver(event);
			} catch (Throwable t) {
				logger.warn("Task change subscriber '" + subscriber.getDescription() + "' failed for task " + event.getTaskURI(), t);
			}
		}
	}
}
