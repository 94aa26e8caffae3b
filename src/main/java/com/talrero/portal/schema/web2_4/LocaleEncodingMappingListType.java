package com.talrero.portal.schema.web2_4;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java class for locale-encoding-mapping-listType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "locale-encoding-mapping-listType", propOrder = {
    "localeEncodingMapping"
})
public class LocaleEncodingMappingListType {

    // Marked required, but an empty list is returned when none was read. Nothing here enforces a
    // minimum count.
    @XmlElement(name = "locale-encoding-mapping", required = true)
    protected List<LocaleEncodingMappingType> localeEncodingMapping;
    // Collapsed on unmarshalling and unique among IDs in the document.
    @XmlAttribute(name = "id")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlID
    @XmlSchemaType(name = "ID")
    protected java.lang.String id;

    /**
     * Gets the value of the localeEncodingMapping property. The live list is returned, so changes to it
     * are part of this object.
     */
    public List<LocaleEncodingMappingType> getLocaleEncodingMapping() {
        // The only way to add mappings is through the returned list.
        if (localeEncodingMapping == null) {
            localeEncodingMapping = new ArrayList<LocaleEncodingMappingType>();
        }
        return this.localeEncodingMapping;
    }

    /**
     * Gets the value of the id property.
     */
    public java.lang.String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     */
    public void setId(java.lang.String value) {
        this.id = value;
    }

}
