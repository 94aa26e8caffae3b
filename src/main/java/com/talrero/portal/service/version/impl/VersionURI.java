/*
 * A URI whose second and third segments are read as the version service name and the version id.
 * Each value is fetched on first use and cached in a field.
 */
package com.talrero.portal.service.version.impl;

import com.talrero.portal.service.version.IVersionURI;
import com.talrero.portal.system.URI;

public class VersionURI extends URI implements IVersionURI
{
	private static final long serialVersionUID = 5038035917283648276L;
  
  protected String m_sServiceName = null;
  protected String m_sVersionId = null;
  
  public String getVersionServiceName() {
    if (m_sServiceName == null) {
      m_sServiceName = getSegments(1);
    }
    return m_sServiceName;  
  }
  
  @Override
  public String getVersionId() {
    if (m_sVersionId == null) {
      m_sVersionId = getSegments(2);
    }
    return m_sVersionId;  
  }
    
  @Override
  public void release() {
    // Clearing both caches lets later getters read the segments again instead of returning stale
    // values.
    m_sServiceName = null;
    m_sVersionId = null;
    super.release();
  }

}
