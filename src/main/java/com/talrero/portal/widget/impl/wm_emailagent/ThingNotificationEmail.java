/*
 * Holds a SimpleEmail plus the source thing, criterion and locale that EventProcessor uses to
 * group recipients by locale and to render the notification; these values are fixed at
 * construction.
 */
package com.talrero.portal.widget.impl.wm_emailagent;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.notification.SimpleEmail;

import java.util.Locale;

class ThingNotificationEmail extends SimpleEmail {

	private static final long serialVersionUID = 6216803179244384147L;
	private IThingID m_sourceID;
	private IThingID m_criterion;
	private Locale m_locale;
	
	/**
	 * EventProcessor passes a null criterion for digest mails.
	 */
	public ThingNotificationEmail(IThingID criterion, IThingID sourceID, Locale locale) {
		m_criterion=criterion;
		m_sourceID=sourceID;
		m_locale=locale;
	}

	IThingID getCriterionID() {
		return m_criterion;
	}
	
	IThingID getSourceID() {
		return m_sourceID;
	}

       public Locale getLocale() {
	   return m_locale;
       }
}
