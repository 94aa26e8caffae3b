package com.talrero.portal.system.pool.impl;

import com.talrero.rtl.util.thread.RtlThread;

/**
* This is a checked out list manager for use when pooled objects
* use RTLThreads. This class coordinates the checked out lists
* with the threads. This implementation stores a reference to
* the checked out list inside the thread itself, similar to other
* Portal variables, so it must be as lightweight as possible
*/
public class RtlThreadCheckedOutListManager<T> extends DefaultCheckedOutListManager<T>
{
	/**
	* overriden to get list off the thread
	*/
	protected CheckedOutList getList(T key)
	{
		// RtlThread keys keep their list on the thread itself; other keys use the weak map.
		if (key instanceof RtlThread)
			return ((RtlThread)key).getCheckedOutList();

		return super.getList(key);
	}

	/**
	* overriden to create a checked out list and store it on the thread
	*/
	protected CheckedOutList createList(T key)
	{
		// Stores the list on the thread and returns what the thread reports back.
		if (key instanceof RtlThread)
		{
			RtlThread thread = (RtlThread)key;
			thread.setCheckedOutList(new CheckedOutList());
			return thread.getCheckedOutList();
		}

		return super.createList(key);
	}
}
