/*
 * Groups a portlet's preference entries for JAXB: a list of preference elements, then at most one
 * preferences-validator element holding a plain string, and an optional id attribute.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.PortletPreferencesType;
import com.talrero.portal.schema.portletapp.PreferenceType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portlet-preferencesType", propOrder = {
        "preferences",
        "preferencesValidator"
})
public class PortletPreferencesTypeImpl implements PortletPreferencesType {

    @XmlElement(name = "preference", type = PreferenceTypeImpl.class)
    protected List<PreferenceType> preferences;
    // Unlike the other element fields, this one has no Impl type because it maps straight to the
    // element's text.
    @XmlElement(name = "preferences-validator")
    protected String preferencesValidator;
    @XmlAttribute
    protected String id;

    public PortletPreferencesTypeImpl() {
        super();
    }
    
    // The list keeps document order and is created empty on first access when no preference
    // element was read.
    public List<PreferenceType> getPreferences() {
        if (preferences == null) {
            preferences = new ArrayList<PreferenceType>();
        }
        return this.preferences;
    }

    public String getPreferencesValidator() {
        return preferencesValidator;
    }

    public void setPreferencesValidator(String value) {
        this.preferencesValidator = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
