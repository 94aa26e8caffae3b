/*
 * Factory methods JAXB can use to create the portlet-preferences root and its preference entries.
 */
package com.talrero.portal.schema.portletprefs;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public ObjectFactory() {

	}


    /**
     * Create a new instance of {@link PreferenceType }
     * 
     */
	public PreferenceType createPreferenceType() {
        return new PreferenceType();
    }

	/**
	 * Its preference list stays null until getPreference first runs.
	 */
	public PortletPreferences createPortletPreferences() {
		return new PortletPreferences();
	}
}
