package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Input for SetCurrentVersionCommand: the item URI and the id of the version to make current.
 */
public class SetCurrentVersionCommandBean extends CommandBean {
  private static final long serialVersionUID = 3954762961874608182L;

  /**
   * The url referencing an item.
   */
  protected IURI m_resourceURI = null;
  /**
   * Id of the version to make current; it is passed through to the mechanics without a check.
   */
  protected String m_versionId = null;

  /**
   * @see CommandBean#release()
   */
  public void release() {
    // Unlike ListVersionsCommandBean, the superclass release runs before these fields are cleared.
    super.release();
    m_resourceURI = null;
    m_versionId = null;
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

  /** Get the value of property 'versionId'. */
  public String getVersionId() {
    return m_versionId;
  }

  /**
   * Set the value of property 'versionId'.
   *
   * @param sVersionId the value to set.
   */
  public void setVersionId(String sVersionId) {
    this.m_versionId = sVersionId;
  }
}
