/*
 * Holds a required, repeatable list of portlet-name elements for JAXB, with no id attribute and no
 * other content.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.PortletCollectionType;
import com.talrero.portal.schema.portletapp.PortletNameType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portlet-collectionType", propOrder = {
        "portletNames"
})
public class PortletCollectionTypeImpl implements PortletCollectionType {

    @XmlElement(name = "portlet-name", type = PortletNameTypeImpl.class, required = true)
    protected List<PortletNameType> portletNames;
    

    public PortletCollectionTypeImpl() {
        super();
    }
    
    // Creates the list if it is absent; required = true does not stop it from being empty, and an
    // empty list yields no portlet-name elements on output.
    public List<PortletNameType> getPortletNames() {
        if (portletNames == null) {
            portletNames = new ArrayList<PortletNameType>();
        }
        return this.portletNames;
    }

}
