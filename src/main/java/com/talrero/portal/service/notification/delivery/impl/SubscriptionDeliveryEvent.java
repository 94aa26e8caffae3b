package com.talrero.portal.service.notification.delivery.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.portal.PortalException;
import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.event.impl.Portal2ThingsEvent;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.delivery.ISubscriptionDeliveryEvent;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

import java.util.Collections;
import java.util.List;

/**
 * Task lists default to empty and stay empty unless the source event is a Portal2ThingsEvent for a
 * task that is found.
 */
public class SubscriptionDeliveryEvent extends Event implements ISubscriptionDeliveryEvent {
	
    private static final long serialVersionUID = 4716610287297825020L;
    
    private IPortalEvent m_sourceEvent;
    private List<IThingID> m_subscriptions = Collections.emptyList();
    private List<IThingID> m_appCriterias = Collections.emptyList();

    private List<IURI> m_assignedToList = Collections.emptyList();
    
    private List<IURI> m_delegateToList = Collections.emptyList();
    
	public SubscriptionDeliveryEvent(IPortalEvent sourceEvent, List<IThingID> subscriptions, List<IThingID> appCriterias) {
		m_sourceEvent = sourceEvent;
		m_subscriptions = subscriptions;
		m_appCriterias = appCriterias;
		// for task events, remember who the task is assigned and delegated to
		if (m_sourceEvent instanceof Portal2ThingsEvent)
		{
			IThingID taskURI = ((Portal2ThingsEvent) m_sourceEvent).getContaineeID();
			
			try {
				// A lookup failure is printed and swallowed, so the event is still built with
				// empty task lists.
				ITaskHelper taskhelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);
				ITask task = taskhelper.getTaskService().getTask(taskURI);
				// A task that is not found leaves both lists empty, not null.
				if (task != null)
				{
					m_assignedToList = task.getAssignedToList();
					m_delegateToList = task.getDelegatedToList();
				}
			} catch (PortalException e) {
				e.printStackTrace();
			}
		}
	}


    /**
     * Returns one of portal events that have generated this delivery event.
     */
    @Override
    public IPortalEvent getSourceEvent() {
    	return m_sourceEvent;
    }

    /**
     * Returns list of subscriptions on which this portal event has to be delivered.
     */
    @Override
    public List<IThingID> getSubscriptions() {
    	return m_subscriptions;
    }

    /**
     * List of criteria applications that are affected by this Portal event.
     * @return collection of app criterias. All elements of this collection are IThingID instances.
     */
    public List<IThingID> getAppCriterias() {
    	return m_appCriterias;
    }

	public List<IURI> getAssignedToList() {
		return m_assignedToList;
	}

	public List<IURI> getDelegatedToList() {
		return m_delegateToList;
	}
	
}
