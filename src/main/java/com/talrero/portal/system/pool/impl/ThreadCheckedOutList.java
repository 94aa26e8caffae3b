/*
 * Static facade that keys checked-out object tracking by the calling thread: each method forwards
 * to one shared manager, passing Thread.currentThread(), so every call affects only the caller's
 * own entry.
 */
package com.talrero.portal.system.pool.impl;

import com.talrero.portal.system.pool.ICheckedOutListManager;
import com.talrero.portal.system.pool.IPooledObject;

public class ThreadCheckedOutList {
	/**
	 * One manager instance is shared by all threads; the field is protected and not final, so it
	 * can be reassigned.
	 */
	protected static ICheckedOutListManager <Thread> s_manager =
		new RtlThreadCheckedOutListManager <Thread> ();

	/**
	 * @param o
	 */
	public static void add (IPooledObject <Thread> o) {
		s_manager.add (Thread.currentThread (), o);
	}

	public static void release () {
		s_manager.release (Thread.currentThread ());
	}

	/**
	 * @return boolean
	 */
	public static boolean isActive () {
		return s_manager.isActive (Thread.currentThread ());
	}

	public static void activate () {
		s_manager.activate (Thread.currentThread ());
	}

	public static void deactivate () {
		s_manager.deactivate (Thread.currentThread ());
	}
    
}
