package com.talrero.portal.service.notification.delivery.impl;

import com.talrero.portal.event.IPortalEvent;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.delivery.IDigestDeliveryEvent;
import com.talrero.rtl.event.Event;

import java.util.List;

/**
 * Holds the lists as given, without copying; callers that change them later change this event too.
 */
public class DigestDeliveryEvent extends Event implements IDigestDeliveryEvent {
	private static final long serialVersionUID = 6021464178300483855L;
	
	private int m_deliveryMode;
	private IThingID m_subscriptionID;
	private List<IPortalEvent> m_sourceEvents;
	private List<IThingID> m_appCriterias;

	/**
	 * No argument is checked for null, and the getters return whatever was passed.
	 */
	public DigestDeliveryEvent(IThingID subscriptionID, int deliveryMode, List<IPortalEvent> sourceEvents, List<IThingID> appCriterias) {
		m_subscriptionID = subscriptionID;
		m_deliveryMode = deliveryMode;
		m_sourceEvents = sourceEvents;
		m_appCriterias = appCriterias;
	}

    /**
     * Returns subscription's thing id.
     */
    @Override
    public IThingID getSubscriptionID() {
    	return m_subscriptionID;
    }

    /**
     * Returns the portal events that have generated this delivery event.
     */
    public List<IPortalEvent> getSourceEvents() {
    	return m_sourceEvents;
    }

    /**
     * List of criteria applications that are affected by this Portal event.
     * @return collection of app criterias. All elements of this collection are IThingID instances.
     */
    public List<IThingID> getAppCriterias() {
    	return m_appCriterias;
    }
    
    /**
     * Returns delivery mode
     */
    public int getDeliveryMode() {
    	return m_deliveryMode;
    }
}
