package com.talrero.portal.event.system.impl;

import com.talrero.portal.event.impl.SystemEvent;
import com.talrero.portal.event.system.ILicenseRefreshEvent;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A super event for any event caused by administrative-level but cluster-visible actions. For more information, see
 * the interface contained within: {@link ILicenseRefreshEvent}.
 * 
 *
 */
public class LicenseRefreshEvent extends SystemEvent implements ILicenseRefreshEvent {

	/** Version compatibility */
	private static final long serialVersionUID = 4012538578635572559L;

	/**
	 * Default constructor.
	 */
	public LicenseRefreshEvent() {
	}

	/**
	 * Constructs the LicenseRefreshEvent.
	 *
	 * @param userID See {@link com.talrero.portal.event.impl.SystemEvent#SystemEvent(IThingID)}.
	 */
	public LicenseRefreshEvent(IThingID userID) {
		// No extra state; the event type alone signals a license refresh, with only the user ID
		// recorded.
		super(userID);
	}

}
