/*
 * Maps one custom-window-state entry through JAXB field access: descriptions first, then the
 * required window-state element, with id as an optional attribute. The propOrder fixes that
 * element order when the object is written back to XML.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.CustomWindowStateType;
import com.talrero.portal.schema.portletapp.DescriptionType;
import com.talrero.portal.schema.portletapp.WindowStateType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "custom-window-stateType", propOrder = {
        "descriptions",
        "windowState"
})
public class CustomWindowStateTypeImpl implements CustomWindowStateType {

    // The list's element type names DescriptionTypeImpl because JAXB cannot instantiate the
    // DescriptionType interface that the list declares.
    @XmlElement(name = "description", type = DescriptionTypeImpl.class)
    protected List<DescriptionType> descriptions;
    @XmlElement(name = "window-state", type = WindowStateTypeImpl.class, required = true)
    protected WindowStateTypeImpl windowState;
    @XmlAttribute
    protected String id;

    public CustomWindowStateTypeImpl() {
        super();
    }

    
    // Creates the list lazily, so a state read without descriptions still yields an empty list
    // that can be modified.
    public List<DescriptionType> getDescriptions() {
        if (descriptions == null) {
            descriptions = new ArrayList<DescriptionType>();
        }
        return this.descriptions;
    }

    public WindowStateType getWindowState() {
        return windowState;
    }

    // Only a WindowStateTypeImpl or null can be stored here; any other implementation fails the
    // cast.
    public void setWindowState(WindowStateType value) {
        this.windowState = ((WindowStateTypeImpl) value);
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
