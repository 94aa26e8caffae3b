package com.talrero.portal.mech.portlet;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.portlet.IPortletBean;

import java.util.Locale;

/**
 * localized portlet wiring mechanics interface.
 * 
 * Supports localized portlet properties based on custom meta-data attributes
 * defined by the portlet-provider. This mechanics provides the interface
 * for the portlet-type to hold a custom interface for each one of the 
 * localized properties.
 * 
 * A portlet type may also supply methods for intermediate encoding of
 * properties for localization.
 * 
 */
public interface ILocalePortletMechanics extends IPortletMechanics
{
    /**
     * Tells whether localized property lookup applies to this portlet bean. Check it before
     * calling getLocaleProperty.
     */
    public boolean isLocalePropertyEnabled(IPortletBean portletBean)
        throws PortalException;

    /**
     * Names of the properties that can be localized. These are the names expected by
     * getLocaleProperty.
     */
    public String[] getLocalePropertyNames();

    /**
     * Returns the value of a named property for the given locale. The type is Object because
     * values may be strings, collections or maps, as described below.
     */
    public Object getLocaleProperty(IPortletBean portletBean, String name, Locale locale)
        throws PortalException;
    
    /**
     * encodes a localized property value before it is handed over for
     * translation. Each property is encoded according to its type:
     *  - Object value: opaque, e.g. primitives such as integer will not 
     *    be touched
     *  - String value will be encoded
     *  - Collection value will be encoded on its elements.
     *  - Map value will be encoded on its keys and values and each will
     *    be then handled according to its type as defined above
     */
    public Object preEncodeLocalizedPropertyForTranslation(IPortletBean portletBean, String name, Object value)
        throws PortalException;
}
