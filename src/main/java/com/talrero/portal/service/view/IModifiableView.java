/*
 * Extends a view so its properties can be set, singly or from a map.
 */
package com.talrero.portal.service.view;

import java.util.Map;

public interface IModifiableView extends IView
{
    public void setProperty(String name, String value);
    public void setProperties(Map<String, Object> props);
}
