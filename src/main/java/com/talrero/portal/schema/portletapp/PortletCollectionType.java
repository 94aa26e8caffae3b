/*
 * Groups portlet names so that one security constraint can refer to several portlets.
 */
package com.talrero.portal.schema.portletapp;

import java.util.List;

public interface PortletCollectionType {

  List<com.talrero.portal.schema.portletapp.PortletNameType> getPortletNames();

}
