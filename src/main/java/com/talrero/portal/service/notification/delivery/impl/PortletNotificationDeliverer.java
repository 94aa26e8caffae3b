/*
 * Forwards portal events to subscribed portlets and other things, and times each forward. One
 * shared instance is started with a queue name and cluster mode, and it registers for subscription
 * delivery events on that queue or locally. stop unregisters the same way and clears the timings.
 * For each event it loads every listed subscription; where the portlet bit is set, it resolves the
 * subscriber and calls onEvent if the result is an IPortalEvent.IListener. Each such call is timed
 * with a ServiceTime kept per listener class and event class.
 */
package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.subscription.ISubscription;
import com.talrero.portal.service.meta2.subscription.ISubscriptionService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.portlet.IPortletProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.event.statistics.ServiceTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;

/*
 * Listens for ISubscriptionDeliveryEvent.
 * Singleton.
 */
public class PortletNotificationDeliverer implements ISubscriptionDeliveryEvent.IListener {

	private Logger logger = LoggingUtils.getLogger("notifications", getClass());
	
	private static PortletNotificationDeliverer m_singleton = null;
	private String m_queueName = null;
	private boolean isClustered;
	
	private PortletNotificationDeliverer() {}
	
	/**
	 * Lazily creates the instance under the class lock; getStatistics reads the same field under
	 * that lock.
	 */
	static synchronized PortletNotificationDeliverer getInstance() {
		if (m_singleton == null) { m_singleton = new PortletNotificationDeliverer(); }
		return m_singleton;
	}
	
	void start(String queue_name, boolean isClustered) {
		m_queueName = queue_name;
		this.isClustered = isClustered;
		if (isClustered) {
			ISubscriptionDeliveryEvent.QueueListeners.add(this, m_queueName);
		}
		else {
			ISubscriptionDeliveryEvent.Listeners.add(this);
		}
	}

	void stop() {
		if (isClustered) {
			ISubscriptionDeliveryEvent.QueueListeners.remove(this, m_queueName);
		}
		else {
			ISubscriptionDeliveryEvent.Listeners.remove(this);
		}
		// The timings are cleared so that a later start begins with no statistics.
		m_stats.clear();
	}

	@Override
	public void onEvent(ISubscriptionDeliveryEvent event) {
		IPortalEvent sourceEvent = event.getSourceEvent();
		List<?> subscriptions = event.getSubscriptions();
		// Each subscription is looked up and checked on its own; a MetaException on one is logged
		// and the rest are still delivered.
		for (int i=0; i<subscriptions.size(); i++) {
			try {
				IThingID subID = (IThingID) subscriptions.get(i);
				ISubscriptionService subsService = subID.getMetaContext().getSubscriptionService();
				ISubscription sub = subsService.getSubscription(subID);
				// bit 4 of the delivery modes selects portlet delivery
				if ((sub.getDeliveryModes() & 4) != 0) {
					forwardToPortlet(sub.getSubscriber().getID(), sourceEvent);
				}
			}
			catch (MetaException e) { logger.error(e.getMessage(), e); }
		}
	}
	
	private void forwardToPortlet(IThingID portlet_id, IPortalEvent ev) {
		try {
			Object portlet = null;
			// type 9 things are portlets, resolved to their bean as the admin user
			if (portlet_id.getTypeID() == 9) {
				IPortletProvider portletProvider = PortalSystem.getComponentProvider(IPortletProvider.class);
				IThingID adminUserID = portlet_id.getMetaContext().getUserService().getAdminUserID();
				portlet = portletProvider.getPortletBean(portlet_id, adminUserID);
			}
			else { portlet = portlet_id.getThing(); }
			if (portlet instanceof IPortalEvent.IListener) {
				ServiceTime t = getServiceTimeEntry(portlet, ev); 
				t.start();
				// An exception from the listener is logged for that portlet only, and the finally
				// ends the measurement whether onEvent returns or throws.
				try { ((IPortalEvent.IListener)portlet).onEvent(ev); }
				catch (Exception ex) { logger.warn("Portlet notification exception, portlet " + 
						portlet + ", event " + ev + ", exception: " + ex.getMessage(), ex); }
				finally { t.end(); }
			}
			else { logger.warn("PortletNotificationDeliverer: portlet " + portlet + " is not IPortalEvent.IListener"); }
		}
		catch (Exception ex) {
			logger.warn("PortletNotificationDeliverer: exception getting portlet from thing id " + 
					portlet_id + ", exception: " + ex.getMessage(), ex);
		}
	}

	private TreeMap<Stat.StatKey,Object> m_stats = new TreeMap<Stat.StatKey, Object>();
	/**
	 * Returns the Stat for this listener class and event class, creating and storing one on first
	 * use. For example, two events of one class sent to one portlet class both accumulate in a
	 * single ServiceTime.
	 */
	private ServiceTime getServiceTimeEntry(Object portlet, IPortalEvent ev) {
		Stat.StatKey key = new Stat.StatKey(portlet.getClass().getName(), ev.getClass().getName());
		Object v = m_stats.get(key);
		if (v == null) {
			v = new Stat(key);
			synchronized(m_stats) { m_stats.put(key, v); }
		}
		return ((Stat)v).getServiceTime();
	}
	private List<Object> getStats() {
		// Copies the values under the lock, so callers get their own list that delivery does not
		// change.
		synchronized(m_stats) { return new ArrayList(m_stats.values()); }
	}
	public static List<Object> getStatistics() {
		PortletNotificationDeliverer d = null;
		synchronized(PortletNotificationDeliverer.class) { d = m_singleton; }
		// Returns null, not an empty list, when no instance has been created yet.
		if (d == null) { return null; }
		return d.getStats();
	}
	
	/**
	 * Portlet notification delivery statistics, 
	 * collected for diagnostic purposes only.
	 * 
	 * @see ServiceTime
	 */
	public static class Stat {
		/**
		 * Identifies a statistic by listener class name and event class name; it accepts null
		 * names.
		 */
		public static class StatKey implements Comparable<Object> {
			private String m_portletName;
			private String m_eventName;
			public StatKey(String portlet_name, String event_name) {
				m_portletName = portlet_name;
				m_eventName = event_name;
			}
			@Override
			public int hashCode() { 
				// Sums the two hashes, counting a null name as 0, so keys that equals finds equal
				// hash alike.
				return (m_portletName==null?0:m_portletName.hashCode()) + (m_eventName==null?0:m_eventName.hashCode());
			}
			@Override
			public boolean equals(Object another) {
				// Two keys are equal when both names match, with null matching only null.
				if (another instanceof StatKey) {
					StatKey rhs = (StatKey) another;
					if (m_portletName == null) { 
						if (rhs.m_portletName == null) {
							if (m_eventName == null) { return rhs.m_eventName == null; }
							else { return m_eventName.equals(rhs.m_eventName); }
						}
						else { return false; }
					}
					else {
						if (m_portletName.equals(rhs.m_portletName)) {
							if (m_eventName == null) { return rhs.m_eventName == null; }
							else { return m_eventName.equals(rhs.m_eventName); }
						}
						else { return false; }
					}
				}
				return false;
			}

			@Override
			public int compareTo(Object another) {
				// Orders by portlet name, then event name, and a null portlet name on this key
				// sorts it before a named one. For example, ("A","X") against ("A","Y") has equal
				// portlet names, so the event names give a negative result.
				int result;
				StatKey rhs = (StatKey) another;
				if (m_portletName != null) {
					result = m_portletName.compareTo(rhs.m_portletName);
					if (result == 0) {
						if (m_eventName != null) {
							result = m_eventName.compareTo(rhs.m_eventName);
						}
						else { result = rhs.m_eventName == null ? 0 : -1; }
					}
				}
				else {
					if (rhs.m_portletName == null) {
						if (m_eventName != null) {
							result = m_eventName.compareTo(rhs.m_eventName);
						}
						else { result = rhs.m_eventName == null ? 0 : -1; }
					}
					else { result = -1; }
				}
				return result;
			}

		}
		private ServiceTime m_serviceTime = new ServiceTime(); 
		private StatKey m_key;
		Stat(StatKey key) { m_key = key; }
		public String getPortletName() { return m_key.m_portletName; }
		public String getEventName() { return m_key.m_eventName; }
		public ServiceTime getServiceTime() { return m_serviceTime; }
	}

}
