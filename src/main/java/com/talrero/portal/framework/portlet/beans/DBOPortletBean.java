package com.talrero.portal.framework.portlet.beans;

/**
 * <p>
 * A JSP portlet bean with no behavior of its own.
 * </p>
 */
public class DBOPortletBean extends JspPortletBean {

  private static final long serialVersionUID = 595426476567154533L;

  /**
   * Constructor.
   */
  public DBOPortletBean() {
    super();
  }

}
