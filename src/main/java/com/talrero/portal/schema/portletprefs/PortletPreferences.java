package com.talrero.portal.schema.portletprefs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The name is left empty because the type is anonymous and maps only through the
 * portlet-preferences root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "preference" })
@XmlRootElement(name = "portlet-preferences")
public class PortletPreferences {

    // There is no XmlElement annotation, so each entry is written as a repeated element named
    // "preference".
    protected List<PreferenceType> preference;

    /**
     * Gets the value of the preference property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object.
     */
    public List<PreferenceType> getPreference() {
    	// The list is created lazily, so an empty portlet-preferences element gives an empty list
    	// and never null.
    	if (preference == null) {
    		preference = new ArrayList<PreferenceType>();
    	}
        return preference;
    }

}
