package com.talrero.rtl.util.thread;

import com.talrero.portal.system.PortalSystem;

/**
 * utility class for threads that need to provide a "requestStop" method that
 * can be issued from another thread
 */
public abstract class ControllableThread extends Thread {
	public ControllableThread(int delay) {
		m_delay = delay;
	}

	/**
	 * Setting the flag and then waking the loop makes the thread leave run after its current pass
	 * instead of sleeping out the full delay.
	 */
	public synchronized void requestStop() {
		m_stopped = true;
		requestRun();
	}

	public synchronized void requestStart() {
		m_stopped = false;
		// Thread.start may only be called once, so a stopped thread whose run has returned is not
		// restarted here.
		if (getState() == Thread.State.NEW)
			start();
	}

	/**
	 * request that this thread will be executed instantly.
	 */
	public synchronized void requestRun() {
		synchronized (m_monitor) {
			m_requestRun = true;
			m_monitor.notifyAll();
		}
	}

	/**
	 * the main thread of this object. issues periodic calls of "onRun".
	 */
	public void run() {
		while (!m_stopped) {
			// run only without a portal system or while it is in state 3
			if(PortalSystem.getPortalSystem()==null || PortalSystem.getState()==PortalSystem.READY_STATE)
			  onRun();
			
			// The flag is read and cleared under the monitor, so a requestRun issued while onRun
			// is executing is not lost: the wait is skipped and the loop runs again at once.
			synchronized (m_monitor) {
				if (!m_requestRun) {
					try {
						m_monitor.wait(m_delay);
					} catch (InterruptedException e) {
					}
				}
				m_requestRun = false;
			}
		}
	}

	/**
	 * the actual execution part of this thread.
	 */
	public abstract void onRun();

	protected int m_delay;

	protected boolean m_requestRun = false;

	protected Object m_monitor = new Object();

	protected boolean m_stopped;
}
