package com.talrero.portal.framework.portletcontainer;

import java.util.Map;

/**
 * IPortletSession <p/>
 * <p/>
 * This interface is an execution model for a portlet response.
 *
 */
public interface IPortletResponseData
{
    /**
     * Property key a portlet uses to request a redirect.
     */
    public static final String SEND_REDIRECT = "_redirect";
    /**
     * Property key marking the response as already complete, so nothing more is written.
     */
    public static final String RESPONSE_COMPLETE = "__responseComplete__";

    /**
     * Returns the map of properties.
     *
     * @return
     */
    public Map<String,Object> getProperties();

    /**
     * Build the list of properties.
     *
     * @param propertyName
     * @param propertyValue
     */
    public void addProperty(String propertyName, Object propertyValue);

    /**
     * Set the map of properties.
     *
     * @param properties
     */
    public void setProperties(Map<String,Object> properties);

    /**
     * Returns the map of preference data.
     *
     * @return
     */
    public Map<String,String[]> getPreferences();

    /**
     * Set the map of preference data.
     *
     * @param preferences
     */
    public void setPreferences(Map<String,String[]> preferences);

}
