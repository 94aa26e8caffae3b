package com.talrero.portal.schema.bcgadget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * One server entry of the servers list in a gadget definition. Nothing in the portal reads its parts, so its
 * attributes, text and child elements are all kept as they were read. The gadget definition is
 * stored by marshalling it again, so the stored copy keeps the whole server entry of the servers list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "server-type", propOrder = { "content" })
public class ServerType
{

    // Text and child elements in document order: text as String, elements as DOM elements.
    @XmlMixed
    @XmlAnyElement
    protected List<Object> content;
    // No attribute is bound to a field, so every attribute lands here and is written back on
    // marshal. The map is created here, so it is never null.
    @XmlAnyAttribute
    private Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Gets the text and child elements of this server entry of the servers list. The live list is returned, so
     * changes to it are part of this object.
     * 
     */
    public List<Object> getContent()
    {
        // Created on first use, so callers always get a list, even when nothing was read.
        if (content == null)
        {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    /**
     * Gets the attributes of this server entry of the servers list, keyed by their qualified names. The live map
     * is returned, so changes to it are part of this object.
     * 
     */
    public Map<QName, String> getOtherAttributes()
    {
        return otherAttributes;
    }

}
