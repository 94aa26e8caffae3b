/*
 * Maps one preference entry for JAXB: a required name, any number of value elements and an
 * optional read-only element, written in that order, plus an optional id attribute. Name and
 * values use Impl classes, while readOnly keeps its declared ReadOnlyType.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.NameType;
import com.talrero.portal.schema.portletapp.PreferenceType;
import com.talrero.portal.schema.portletapp.ReadOnlyType;
import com.talrero.portal.schema.portletapp.ValueType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "preferenceType", propOrder = {
        "name",
        "values",
        "readOnly"
})
public class PreferenceTypeImpl implements PreferenceType {

    @XmlElement(type = NameTypeImpl.class, required = true)
    protected NameTypeImpl name;
    @XmlElement(name = "value", type = ValueTypeImpl.class)
    protected List<ValueType> values;
    // No type override is given, so JAXB maps this field as the declared ReadOnlyType itself, and
    // setReadOnly stores it without a cast.
    @XmlElement(name = "read-only")
    protected ReadOnlyType readOnly;
    @XmlAttribute
    protected String id;
    
    public PreferenceTypeImpl() {
        super();
    }

    public NameType getName() {
        return name;
    }

    public void setName(NameType value) {
        this.name =  ((NameTypeImpl) value);
    }

    // Zero values is allowed; the list is created empty on first call and keeps the order of the
    // value elements.
    public List<ValueType> getValues() {
        if (values == null) {
            values = new ArrayList<ValueType>();
        }
        return this.values;
    }

    public ReadOnlyType getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(ReadOnlyType value) {
        this.readOnly = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }
}
