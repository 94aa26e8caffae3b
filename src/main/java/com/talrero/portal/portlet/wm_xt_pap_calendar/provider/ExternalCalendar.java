package com.talrero.portal.portlet.wm_xt_pap_calendar.provider;

import com.talrero.portal.system.IURI;
import com.talrero.sc.calendar.IWorkdayCalendar;

import java.util.Map;

/**
 * A source of personal calendar data outside the portal (for example a mail server calendar).
 * The implementation class is named in the external calendar configuration portlet and is created
 * through its public no-argument constructor.
 */
public interface ExternalCalendar {

	/**
	 * Receives the properties of the external calendar configuration portlet.
	 */
	public void init(Map<String, Object> properties) throws Exception;

	/**
	 * Brings the principal's personal calendar up to date with the external one.
	 */
	public void updateCalendar(IURI principalURI, IWorkdayCalendar calendar) throws Exception;
}
