package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.ISqlWorker;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * Listens for portal events, finds the subscriptions they match (spSub_Match_list: subscriptions to
 * the event's thing, its type or xtype, all things, or recursively to an ancestor) and raises one
 * SubscriptionDeliveryEvent with them, which the deliverers (e-mail agent, portlets) take.
 * Singleton.
 */
public class SubscriptionNotificationDeliverer implements IPortalEvent.IListener {

	private Logger logger = LoggingUtils.getLogger("notifications", getClass());

	private static SubscriptionNotificationDeliverer m_singleton = null;
	private String m_queueName = null;
	private boolean m_isClustered;

	private SubscriptionNotificationDeliverer() {}

	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	static synchronized SubscriptionNotificationDeliverer getInstance() {
		if (m_singleton == null) { m_singleton = new SubscriptionNotificationDeliverer(); }
		return m_singleton;
	}

	void start(String queue_name, boolean isClustered) {
		m_queueName = queue_name;
		m_isClustered = isClustered;
		// When clustered, events come from the named queue; otherwise from the in-process listener
		// list. stop() removes from the same place, so start must run before stop.
		if (m_isClustered) {
			IPortalEvent.QueueListeners.add(this, m_queueName);
		}
		else {
			IPortalEvent.Listeners.add(this);
		}
	}

	void stop() {
		if (m_isClustered) {
			IPortalEvent.QueueListeners.remove(this, m_queueName);
		}
		else {
			IPortalEvent.Listeners.remove(this);
		}
	}

	/**
	 * Only successful changes are delivered: reads and no-ops are not. A subscription's own row
	 * holds operation -1 and no event status, so operation and status are passed as null
	 * (any) and the match is made on the thing, its types and the relation.
	 */
	@Override
	public void onEvent(IPortalEvent event) {
		IThingID thingID = event.getThingId();
		int operation = event.getOperation();
		// Only successful, changing operations on a thing are matched.
		if (thingID == null || event.getStatus() != IPortalEvent.STATUS_SUCCESS
				|| operation == IPortalEvent.OPERATION_READ || operation == IPortalEvent.OPERATION_NO_OP) {
			return;
		}
		try {
			IMetaContext mc = thingID.getMetaContext();
			IThingID relationID = event.getRelationId();
			// subscription -> its first matched criterion (null for the subscription's own row)
			Map<IThingID, IThingID> matches = new LinkedHashMap<IThingID, IThingID>();
			try (ISqlWorker worker = mc.createWorker()) {
				// Arguments in order: xtype, type and DB ID of the thing, the relation's DB ID
				// (null if none), the relation direction, operation and status (both null = any),
				// and TRUE.
				ResultSet rs = worker.executeQueryProcResult("spSub_Match_list", new Object[] {
						Integer.valueOf(thingID.getXTypeID()), Integer.valueOf(thingID.getTypeID()),
						Integer.valueOf(thingID.getDbID()),
						relationID == null ? null : Integer.valueOf(relationID.getDbID()),
						Boolean.valueOf(event.getRelationIsFrom()), null, null, Boolean.TRUE });
				while (rs.next()) {
					IThingID subID = mc.getThingIDService().createThingID(rs.getInt(1), rs.getInt(2));
					// wasNull() must follow getInt(4) directly. A null criterion means the row is
					// the subscription's own.
					int critDbID = rs.getInt(4);
					IThingID critID = rs.wasNull() ? null : mc.getThingIDService().createThingID(rs.getInt(3), critDbID);
					// One entry per subscription, kept at the position of its first row. The first
					// criterion wins, except that a later own row (null) replaces it.
					if (!matches.containsKey(subID) || matches.get(subID) != null && critID == null) {
						matches.put(subID, critID);
					}
				}
			}
			if (matches.isEmpty()) {
				return;
			}
			// Both lists come from the same map, so subscriptions and criteria line up by index.
			List<IThingID> subscriptions = new ArrayList<IThingID>(matches.keySet());
			List<IThingID> criteria = new ArrayList<IThingID>(matches.values());
			new SubscriptionDeliveryEvent(event, subscriptions, criteria).raise();
		}
		catch (Exception e) {
			// Logged, not rethrown, so one failing event does not stop the listener.
			logger.warn("Matching subscriptions of event " + event + " failed: " + e.getMessage(), e);
		}
	}
}
