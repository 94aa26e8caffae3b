package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Carries the id of the item whose versions are listed.
 */
public class ListVersionsCommandBean extends CommandBean {

  private static final long serialVersionUID = -156660436135910183L;

  /**
   * The id of the items.
   */
  protected IThingID m_resourceURI = null;

  /**
   * Get the value of property 'resourceURI'.
   */
  public IThingID getResourceURI() {
    return m_resourceURI;
  }

  /**
   * Set the value of property 'resourceURI'.
   *
   * @param resourceURI The id of the items' versions to set.
   */
  public void setResourceURI(IThingID resourceURI) {
    m_resourceURI = resourceURI;
  }

  /**
   * @see CommandBean#release()
   */
  public void release() {
    // The field is cleared before the superclass release runs.
    m_resourceURI = null;
    super.release();
  }
}
