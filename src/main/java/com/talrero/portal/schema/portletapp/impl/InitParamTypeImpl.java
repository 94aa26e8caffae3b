/*
 * Maps an init-param entry through JAXB field access: descriptions, then a required name and a
 * required value in that order on output, plus an optional id attribute. The name and value fields
 * hold the Impl classes, so the interface-typed setters cast their arguments.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.DescriptionType;
import com.talrero.portal.schema.portletapp.InitParamType;
import com.talrero.portal.schema.portletapp.NameType;
import com.talrero.portal.schema.portletapp.ValueType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "init-paramType", propOrder = {
        "descriptions",
        "name",
        "value"
})
public class InitParamTypeImpl implements InitParamType {

    @XmlElement(name = "description", type = DescriptionTypeImpl.class)
    protected List<DescriptionType> descriptions;
    // No element name is given, so it defaults to the field name, name; the value field below
    // follows the same rule.
    @XmlElement(type = NameTypeImpl.class, required = true)
    protected NameTypeImpl name;
    @XmlElement(type = ValueTypeImpl.class, required = true)
    protected ValueTypeImpl value;
    @XmlAttribute
    protected String id;

    public InitParamTypeImpl() {
        super();
    }
    
    public List<DescriptionType> getDescriptions() {
        if (descriptions == null) {
            descriptions = new ArrayList<DescriptionType>();
        }
        return this.descriptions;
    }

    public NameType getName() {
        return name;
    }

    public void setName(NameType value) {
        this.name =  ((NameTypeImpl) value);
    }

    public ValueType getValue() {
        return value;
    }

    // The parameter shadows the field, which is why this.value is needed; an argument that is not
    // a ValueTypeImpl throws ClassCastException.
    public void setValue(ValueType value) {
        this.value =  ((ValueTypeImpl) value);
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
