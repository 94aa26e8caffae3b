package com.talrero.portal.bizPolicy.command.version;

import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.system.IURI;

/**
 * Input for ViewVersionCommand: the version URI and the item URI held as a string.
 */
public class ViewVersionCommandBean extends CommandBean {
  private static final long serialVersionUID = 2949057065785724576L;

  /**
   * The url referencing an item version.
   */
  protected IURI m_resourceURI = null;

  /**
   * Item URI as text; the command resolves it and rejects an empty or unresolvable value.
   */
  protected String m_targetURI = null;

  /**
   * @see CommandBean#release()
   */
  public void release() {
    super.release();
    m_resourceURI = null;
    m_targetURI = null;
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

  /** Get the value of property 'targetURI'. */
  public String getTargetURI() {
    return m_targetURI;
  }

  /**
   * Set the value of property 'targetURI'.
   *
   * @param sTargetUri The target item's URI.
   */
  public void setTargetURI(String sTargetUri) {
    this.m_targetURI = sTargetUri;
  }
}
