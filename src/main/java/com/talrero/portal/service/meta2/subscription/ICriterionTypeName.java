/*
 * String names for criterion types, one constant per type; each value spells its constant's name
 * in mixed case, for example PORTLETTYPE holds "PortletType".
 */
package com.talrero.portal.service.meta2.subscription;

public interface ICriterionTypeName {
  public static final String FOLDER = "Folder";
  public static final String USER = "User";
  public static final String SERVICE = "Service";
  public static final String TOPIC = "Topic";
  public static final String CONTENT = "Content";
  public static final String PAGE = "Page";
  public static final String LINK = "Link";
  public static final String FORM = "Form";
  public static final String PORTLET = "Portlet";
  public static final String PORTLETTYPE = "PortletType";
  /**
   * BASIC names the basic criterion kind.
   */
  public static final String BASIC = "Basic";
}
