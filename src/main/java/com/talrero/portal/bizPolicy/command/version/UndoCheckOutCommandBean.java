package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Input for UndoCheckOutCommand: the URI of the checked-out item.
 */
public class UndoCheckOutCommandBean extends CommandBean {
  private static final long serialVersionUID = -6915743650419759224L;

  /**
   * The url referencing an item.
   */
  protected IURI m_resourceURI = null;

  /**
   * @see CommandBean#release()
   */
  public void release() {
    super.release();
    m_resourceURI = null;
  }

  /**
   * Get the value of property 'resourceURI'.
   */
  public IURI getResourceURI() {
    return m_resourceURI;
  }

  /**
   * Set the value of property 'resourceURI'.
   */
  public void setResourceURI(IURI resourceURI) {
    m_resourceURI = resourceURI;
  }
}
