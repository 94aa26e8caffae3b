/*
 * Carries a portlet's display information for JAXB: a required title, then an optional short title
 * and optional keywords in that order on output, with an optional id attribute. Each element field
 * holds the concrete Impl class, and each element setter casts the interface value it receives to
 * that class.
 */
package com.talrero.portal.schema.portletapp.impl;

import com.talrero.portal.schema.portletapp.KeywordsType;
import com.talrero.portal.schema.portletapp.PortletInfoType;
import com.talrero.portal.schema.portletapp.ShortTitleType;
import com.talrero.portal.schema.portletapp.TitleType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "portlet-infoType", propOrder = {
        "title",
        "shortTitle",
        "keywords"
})
public class PortletInfoTypeImpl implements PortletInfoType {

    // With no name given, the element is title; the keywords field below likewise maps to
    // keywords.
    @XmlElement(type = TitleTypeImpl.class, required = true)
    protected TitleTypeImpl title;
    @XmlElement(name = "short-title", type = ShortTitleTypeImpl.class)
    protected ShortTitleTypeImpl shortTitle;
    @XmlElement(type = KeywordsTypeImpl.class)
    protected KeywordsTypeImpl keywords;
    @XmlAttribute
    protected String id;

    public PortletInfoTypeImpl() {
        super();
    }
    
    public TitleType getTitle() {
        return title;
    }

    public void setTitle(TitleType value) {
        this.title  = ((TitleTypeImpl) value);
    }

    public ShortTitleType getShortTitle() {
        return shortTitle;
    }

    // A ShortTitleType from another implementation throws ClassCastException here; passing null
    // clears the short title so it is omitted on output.
    public void setShortTitle(ShortTitleType value) {
        this.shortTitle  = ((ShortTitleTypeImpl) value);
    }

    public KeywordsType getKeywords() {
        return keywords;
    }

    public void setKeywords(KeywordsType value) {
        this.keywords =  ((KeywordsTypeImpl) value);
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

}
