package com.talrero.rtl.util.thread;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.portlet.IPortletBean;
import com.talrero.portal.system.pool.impl.CheckedOutList;
import com.talrero.rtl.util.perf.impl.PerfEntryStack;

import java.util.List;
import java.util.Set;

/**
 * Thread subclass that carries per-thread state read and written by other components; every field
 * starts null and no accessor copies or checks its value.
 */
public class RtlThread extends Thread {
	public RtlThread()
	{
	  super();
	}
	
	/**
	 * @see Thread#Thread(Runnable)
	 */
	public RtlThread(Runnable target) {
		super(target);
	}

	/**
	 * @see Thread#Thread(Runnable, String)
	 */
	public RtlThread(Runnable target, String name) {
		super(target, name);
	}

	/**
   * @param group
   * @param target
   */
  public RtlThread(ThreadGroup group, Runnable target)
  {
    super(group, target);
  }

  /**
   * @see Thread#Thread(String)
   */
	public RtlThread(String name) {
		super(name);
	}

	/**
	 * @see Thread#Thread(ThreadGroup, Runnable, String)
	 */
	public RtlThread(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);
	}

	/**
   * @param group
   * @param name
   */
  public RtlThread(ThreadGroup group, String name)
  {
    super(group, name);
  }

	/**
	 * Set and read through plain accessors with no synchronization, so each field is meant for the
	 * thread itself or for code that owns it.
	 */
	private PerfEntryStack m_perfEntryStack;	

	private CheckedOutList m_checkedOutList;

	private List<IPortletBean> m_portletWatch;

	private Set<IThingID> m_thingWatch;

	public CheckedOutList getCheckedOutList() {
		return m_checkedOutList;
	}

	public void setCheckedOutList(CheckedOutList checkedOutList) {
		m_checkedOutList = checkedOutList;
	}

	/**
	 * @return Returns the perfEntryStack.
	 */
	public PerfEntryStack getPerfEntryStack() {
		return m_perfEntryStack;
	}

	/**
	 * @param perfEntryStack
	 *            The perfEntryStack to set.
	 */
	public void setPerfEntryStack(PerfEntryStack perfEntryStack) {
		m_perfEntryStack = perfEntryStack;
	}

	/**
	 * @param portletWatch
	 */
	public void setPortletWatch(List<IPortletBean> portletWatch) {
		m_portletWatch = portletWatch;
	}

	/**
	 * @return Returns the portletWatch.
	 */
	public List<IPortletBean> getPortletWatch() {
		return m_portletWatch;
	}

	/**
	 * @param thingWatch
	 *            The thingWatch to set.
	 */
	public void setThingWatch(Set<IThingID> thingWatch) {
		m_thingWatch = thingWatch;
	}

	/**
	 * @return Returns the thingWatch.
	 */
	public Set<IThingID> getThingWatch() {
		return m_thingWatch;
	}
}
